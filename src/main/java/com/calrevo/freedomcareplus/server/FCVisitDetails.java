package com.calrevo.freedomcareplus.server;

/**
 * One visit as sent by the server and turned into a VisitRecord by processVisitsFromFC.
 */
public class FCVisitDetails {
    public Long visitid;
    public Long patientid;
    public Long caregiverid;
    public String visitdate;
    public String scheduledstarttime;
    public String scheduledendtime;
    public String visitstarttime;
    public String visitendtime;
    public Integer gpsdistanceinfeet_clockin;
    public Integer gpsdistanceinfeet_clockout;
    public String gpsaccuracy_in;
    public String gpsaccuracy_out;
    public Integer clockedin;
    public String ismissedvisit;
    /**
     * JSON array text of duty code numbers, tidied before parsing.
     */
    public String dutiesperformed;
    public Integer payrateid;
    public String confirmationintype;
    public String confirmationouttype;
    public Integer contractid;
    public Integer servicecodeid;
}
