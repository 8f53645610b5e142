package com.calrevo.freedomcareplus.server;

/**
 * One insta-pay history entry for a patient, caregiver and visit date.
 */
public class FCInstaPayHistory {

    public long patientid;
    public long caregiverid;
    public String visitdate;
    public Double instaint;
    public Double instapay;
}
