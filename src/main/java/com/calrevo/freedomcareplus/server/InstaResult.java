package com.calrevo.freedomcareplus.server;

/**
 * Per-visit result of an insta-pay request.
 */
public class InstaResult {
    public Long visitid;
    public String result;
    public String resultdescription;
    public String resultcode;
}
