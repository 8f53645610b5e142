package com.calrevo.freedomcareplus.server;

/**
 * Body of a schedule change post. ChangeType takes one of the strings below, which differ from the
 * integer codes in ChangeVisitCmd.
 */
public class ScheduleChangeData extends FCPostData {
    // constants indicating what kind of change is happening
    public final static String CHANGE_TYPE_CREATE = "Create";
    public final static String CHANGE_TYPE_UPDATE = "Update";
    public final static String CHANGE_TYPE_DELETE = "Delete";

    public String ChangeType; //Create,Update,Delete
    public String CaregiverID;
    public String PatientID;
    public String ContractID;
    public String ServiceCode;
    /**
     * ChangeScheduleTask fills these dates as "yyyy-MM-dd HH:mm:ss" in the device's local time.
     */
    public String PreviousScheduledInDate; // MUST include time
    public String PreviousScheduledOutDate; // MUST include time
    public String NewScheduledInDate; // MUST include time
    public String NewScheduledOutDate; // MUST include time
    public String VisitID;
}
