package com.calrevo.freedomcareplus.server;

/**
 * Insurance name and phone; both start null.
 */
public class FCInsuranceRecord {
    public String insurancename = null;
    public String phonenumber = null;
}
