/*
 * Combines a dc visit's duty code and selection with its frequency, duration and duty code name in
 * one flat record, with a toString that quotes each text field.
 */
package com.calrevo.freedomcareplus.database;

public class DCVisitJoinInfo
{
    public long dcID;
    public long dcVisitID;
    public int dutyCode;
    public int selection;

    public String Frequency;

    public String Duration;

    /**
     * Not set in the constructor, so it starts null, the same as Frequency and Duration.
     */
    public String dutyCodeName;

    @Override
    public String toString() {
        return "DCVisitJoinInfo{" +
                "dcID=" + dcID +
                ", dcVisitID=" + dcVisitID +
                ", dutyCode=" + dutyCode +
                ", selection=" + selection +
                ", Frequency='" + Frequency + '\'' +
                ", Duration='" + Duration + '\'' +
                ", dutyCodeName='" + dutyCodeName + '\'' +
                '}';
    }

    public DCVisitJoinInfo()
    {
        dcID = -1L;
        dcVisitID = -1L;
        // dutyCode starts at 0 rather than -1, and selection reuses DCVisitInfo's undefined state.
        dutyCode = 0;
        selection = DCVisitInfo.DC_UNDEFINED;
        Frequency = null;
        Duration = null;
    }
}
