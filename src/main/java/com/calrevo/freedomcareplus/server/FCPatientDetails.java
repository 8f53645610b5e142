package com.calrevo.freedomcareplus.server;

import java.util.List;

/**
 * Patient record as sent by the server, with nested visits and plan-of-care duty codes.
 * CGInfoProcessor.processPatientInfo rejects a patient missing patientid, admissionid, firstname,
 * lastname, dob, gender or address.
 */
public class FCPatientDetails {
    public Integer patientid;
    public Integer admissionid;
    public Integer officeid;
    public String sfid;
    public String firstname;
    public String lastname;
    public String dob;
    public String gender;
    public String email;
    public String mobilephone;
    public String phone;
    public String address;
    public String lat;
    public String lon;
    public String language;
    public String coordinatorname;
    public String coordinatoremail;
    public String coordinatorphone;
    public String locationurl;
    public String insurancename;
    public String insurancephone;
    public String rpmstatus;
    public String rpmdevices;
    public String lris;
    public Integer needlri;
    public Integer rpmshowbinah;

    /**
     * Read by processVisitsFromFC; poc is read by processPatientInfo.
     */
    public List<FCVisitDetails> visits;
    public List<DutyCodePOC> poc;
}
