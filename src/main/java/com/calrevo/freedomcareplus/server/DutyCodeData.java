package com.calrevo.freedomcareplus.server;

/**
 * Plan-of-care duty code as passed to DatabaseHelper.insertOrUpdateDC by CGInfoProcessor.
 */
public class DutyCodeData {
    public int duty_code;
    public String duty_name;
    public int duty_required;
    public String Duration;
    public String Frequency;
    public long dcID;
    public long patientID;

    public DutyCodeData ()
    {
        // -1 marks a duty code with no database id yet.
        dcID = -1;
    }

}
