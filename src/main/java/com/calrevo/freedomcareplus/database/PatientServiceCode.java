/*
 * Pairs a patient id with a service code, both taken by its only constructor.
 */
package com.calrevo.freedomcareplus.database;

public class PatientServiceCode {

    public long patientid;
    public int servicecode;

    public PatientServiceCode(long aPatientid, int aServicecode) {
        patientid = aPatientid;
        servicecode = aServicecode;
    }
}
