package com.calrevo.freedomcareplus.server;

/**
 * Coordinator contact record from the server.
 */
public class FCCoordRecord {
    public String FullName;
    public String Email;
    public String PhoneNumber;

    private static final String DEFAULT_PHONE = "1-555-555-0100";
    private static final String DEFAULT_NAME = "Name Unknown";
    private static final String DEFAULT_EMAIL = "no default email";

    /**
     * Fills each field with a placeholder, so a fresh record has no null fields until values are
     * assigned.
     */
    public FCCoordRecord()
    {
        FullName = DEFAULT_NAME;
        Email = DEFAULT_EMAIL;
        PhoneNumber = DEFAULT_PHONE;
    }


}
