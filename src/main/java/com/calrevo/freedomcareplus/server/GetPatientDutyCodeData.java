package com.calrevo.freedomcareplus.server;

/**
 * Request body asking for a patient's duty codes.
 */
public class GetPatientDutyCodeData extends FCPostData  {

    public String PatientID;

}
