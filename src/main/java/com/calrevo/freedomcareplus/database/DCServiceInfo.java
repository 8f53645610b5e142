/*
 * Links a dc id, a service code and a patient id, each starting at -1 to mark it unset.
 */
package com.calrevo.freedomcareplus.database;

public class DCServiceInfo
{
    public long dcID;
    public int serviceCode;
    public long patientID;

    public DCServiceInfo()
    {
        dcID = -1L;
        serviceCode = -1;
        patientID = -1L;
    }

    @Override
    public String toString() {
        // The output labels the patientID field as patientId.
        return "DCServiceInfo{" +
                "dcID=" + dcID +
                ", serviceCode=" + serviceCode +
                ", patientId=" + patientID +
                "}";
    }
}
