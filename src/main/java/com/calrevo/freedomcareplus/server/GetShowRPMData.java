package com.calrevo.freedomcareplus.server;

/**
 * Request body asking whether RPM is shown for a patient.
 */
public class GetShowRPMData extends FCPostData  {

    public String PatientId;

}
