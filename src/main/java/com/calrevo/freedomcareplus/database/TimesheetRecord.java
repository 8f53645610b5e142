package com.calrevo.freedomcareplus.database;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * What a timesheet report and its submission need. A daily timesheet has one visit; a weekly one
 * has a visit list (visit null). The location and distance stay null when they were not known.
 */
public class TimesheetRecord {

    private long mCaregiverId;
    private long mPatientId;
    private String mCaregiverSignature;
    private String mPatientSignature;
    private String mCaregiverPhoto;
    private String mPatientPhoto;
    private String mLRIName;
    private String mPDFFilePath;
    private Double mCurrentLocLat = null;
    private Double mCurrentLocLon = null;
    private Integer mDistance = null;
    private int mDaysOnCall;
    private int mDaysOver13Hours;
    private int mDaysWithoutBreak;
    private VisitRecord mVisit = null;
    private List<VisitRecord> mVisitList = null;
    private long mWeekEnding;
    private long mClockOutVisitId = -1;

    public long getCaregiverId() { return mCaregiverId; }
    public long getPatientId() { return mPatientId; }
    public String getCaregiverSignature() { return mCaregiverSignature; }
    public String getPatientSignature() { return mPatientSignature; }
    public String getCaregiverPhoto() { return mCaregiverPhoto; }
    public String getPatientPhoto() { return mPatientPhoto; }
    public String getLRIName() { return mLRIName; }
    public String getPDFFilePath() { return mPDFFilePath; }
    public Double getCurrentLocLat() { return mCurrentLocLat; }
    public Double getCurrentLocLon() { return mCurrentLocLon; }
    public Integer getdistance() { return mDistance; }
    public int getDaysOnCall() { return mDaysOnCall; }
    public int getDaysOver13Hours() { return mDaysOver13Hours; }
    public int getDaysWithoutBreak() { return mDaysWithoutBreak; }
    public VisitRecord getVisit() { return mVisit; }
    public List<VisitRecord> getVisitList() { return mVisitList; }
    public long getWeekEnding() { return mWeekEnding; }
    public long getClockOutVisitId() { return mClockOutVisitId; }

    /**
     * The week-ending day as MM/dd/yyyy in the device's time zone.
     */
    public String getWeekEndingString() {
        return new SimpleDateFormat("MM/dd/yyyy").format(new Date(mWeekEnding));
    }

    public void setCaregiverId(long caregiverId) { mCaregiverId = caregiverId; }
    public void setPatientId(long patientId) { mPatientId = patientId; }
    public void setCaregiverSignature(String signature) { mCaregiverSignature = signature; }
    public void setPatientSignature(String signature) { mPatientSignature = signature; }
    public void setCaregiverPhoto(String photo) { mCaregiverPhoto = photo; }
    public void setPatientPhoto(String photo) { mPatientPhoto = photo; }
    public void setLRIName(String name) { mLRIName = name; }
    public void setPDFFilePath(String path) { mPDFFilePath = path; }
    public void setCurrentLocLat(double lat) { mCurrentLocLat = lat; }
    public void setCurrentLocLon(double lon) { mCurrentLocLon = lon; }
    public void setDistance(int distance) { mDistance = distance; }
    public void setDaysOnCall(int days) { mDaysOnCall = days; }
    public void setDaysOver13Hours(int days) { mDaysOver13Hours = days; }
    public void setDaysWithoutBreak(int days) { mDaysWithoutBreak = days; }
    public void setVisit(VisitRecord visit) { mVisit = visit; }
    public void setVisitList(List<VisitRecord> visitList) { mVisitList = visitList; }
    public void setWeekEnding(long weekEnding) { mWeekEnding = weekEnding; }
    public void setClockOutVisitId(long visitId) { mClockOutVisitId = visitId; }
}
