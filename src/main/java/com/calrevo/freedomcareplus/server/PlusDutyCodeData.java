package com.calrevo.freedomcareplus.server;

/**
 * Duty code with description, frequency and duration.
 */
public class PlusDutyCodeData {
    public String Description;
    public String Frequency;
    public String Duration;
    public int Dutycode;
}
