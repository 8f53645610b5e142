package com.calrevo.freedomcareplus.server;

/**
 * Base of the request bodies in this package, carrying the app token and office id.
 */
public class FCPostData {
    public String MobileAppToken;
    public String OfficeID;

}
