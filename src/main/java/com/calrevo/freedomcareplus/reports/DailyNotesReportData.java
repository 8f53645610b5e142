/*
 * Holds one day's report values: a day timestamp, caregiver, patient and visit ids, photo strings,
 * a location and a distance. Setters only store their arguments. The day and id getters return
 * primitive long by unboxing the Long fields, so their setters must run first or the getter throws
 * NullPointerException; the other getters can return null.
 */
package com.calrevo.freedomcareplus.reports;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DailyNotesReportData {
    private Long mDay = null;
    private Long mCaregiverId = null;
    private Long mPatientId = null;
    private Long mVisitId;
    private String mPatientPhoto = null;
    private String mCaregiverPhoto = null;
    private Double currentLocLat = null;
    private Double currentLocLon = null;
    private Integer distance = null;

    public long getDay() {
        return mDay;
    }

    /**
     * Treats mDay as epoch milliseconds and formats it in the default time zone with a new
     * SimpleDateFormat on each call; for example, 0 gives "01/01/1970" in UTC. Like getDay, it
     * needs setDay to have run first.
     */
    public String getDayString() {
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
        Date resultdate = new Date(mDay);
        return sdf.format(resultdate);
    }

    public long getCaregiverId() {
        return mCaregiverId;
    }

    public long getPatientId() {
        return mPatientId;
    }

    public long getVisitId() {
        return mVisitId;
    }

    public String getPatientPhoto(){return mPatientPhoto;}
    public String getCaregiverPhoto(){return mCaregiverPhoto;}
    public Double getCurrentLocLat(){return currentLocLat;}
    public Double getCurrentLocLon(){return currentLocLon;}
    public Integer getdistance(){return distance;}


    public void setDay(long day) {
        mDay = day;
    }

    public void setCaregiverId(long caregiverId) {
        mCaregiverId = caregiverId;
    }

    public void setPatientId(long patientId) {
        mPatientId = patientId;
    }

    public void setVisitId(long visitid) {
        mVisitId = visitid;
    }

    public void setPatientPhoto(String patientPhoto) {
        mPatientPhoto = patientPhoto;
    }

    public void setCaregiverPhoto(String caregiverPhoto) {
        mCaregiverPhoto = caregiverPhoto;
    }

    public void setCurrentLocLat(Double currentLocLat) {

        this.currentLocLat = currentLocLat;

    }

    public void setCurrentLocLon(Double currentLocLon) {

        this.currentLocLon = currentLocLon;
    }

    public void setDistance(Integer distance) {
        this.distance = distance;
    }
}
