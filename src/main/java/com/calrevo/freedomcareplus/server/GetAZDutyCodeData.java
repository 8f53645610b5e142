package com.calrevo.freedomcareplus.server;

import com.calrevo.freedomcareplus.database.PatientServiceCode;

/**
 * Request for a patient's duty codes under one service code.
 */
public class GetAZDutyCodeData extends FCPostData  {
    public long patientid;
    public int servicecode;

    public GetAZDutyCodeData(long patient, int service)
    {
        patientid = patient;
        servicecode = service;
    }

    /**
     * Copies patient and service code from a stored PatientServiceCode.
     */
    public GetAZDutyCodeData(PatientServiceCode psc)
    {
        patientid = psc.patientid;
        servicecode = psc.servicecode;
    }

}
