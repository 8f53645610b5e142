package com.calrevo.freedomcareplus.server;

/**
 * Request body asking for a patient's insurance data.
 */
public class GetInsuranceData extends FCPostData  {

    public String PatientID;

}
