package com.calrevo.freedomcareplus.server;

/**
 * One wallet visit with its insta-pay amount, rate, withholding, payment attempt, result and visit
 * times. Dates and times are kept as strings.
 */
public class FCInstaPayVisit {
    public Long visitid;
    public Long patientid;
    public Long caregiverid;
    public Double instapay;
    public Double workpay;
    public Double visitwithholdingpercentage;
    public Double visitrateusdperhour;
    public Integer paidattempt;
    public Integer paid;
    public String result;
    public String resultdescription;
    public String resultcode;
    public String datetimevalidated;
    public String datetimepaid;
    public String visitdate;
    public String scheduledstarttime;
    public String scheduledendtime;
    public String visitstarttime;
    public String visitendtime;
    public String workedhhmm;
    /**
     * Primitive, so it starts false for every new instance.
     */
    public boolean selected;
}
