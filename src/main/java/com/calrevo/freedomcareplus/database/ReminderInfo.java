package com.calrevo.freedomcareplus.database;

/**
 * One row of the reminders table: an alarm of a type (see AlarmUtils) at a time, for a visit and
 * the patient name shown in its notification.
 */
public class ReminderInfo {

    private long mId;
    private int mType;
    private long mTime;
    private long mVisitId;
    private String mPatientName;

    public long getId() { return mId; }
    public int getType() { return mType; }
    public long getTime() { return mTime; }
    public long getVisitId() { return mVisitId; }
    public String getPatientName() { return mPatientName; }

    public void setId(long id) { mId = id; }
    public void setType(int type) { mType = type; }
    public void setTime(long time) { mTime = time; }
    public void setVisitId(long visitId) { mVisitId = visitId; }
    public void setPatientName(String patientName) { mPatientName = patientName; }
}
