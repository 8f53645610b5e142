package com.calrevo.freedomcareplus.server;

import java.util.List;

/**
 * Caregiver profile from the server: identity and contact fields, app feature switches and links,
 * wallet data and assigned patients. Numeric fields are boxed, so a missing value is null, not
 * zero.
 */
public class FCCaregiverDetails {
    public Integer caregiverid;
    public Integer caregivercode;
    public Integer officeid;
    public Integer cgapplimited;
    public Integer daysofhistory;
    public Integer weeksofhistory;
    public String firstname;
    public String lastname;
    public String dob;
    public String gender;
    public String email;
    public String mobilephone;
    public String phone;
    public String address;
    public String locationurl;
    public String lat;
    public String lon;
    public String language;
    public String sfid;
    public Integer newmsgcount;
    public String lockoutofapp;
    public String connecturl;
    public String dlformsurl;
    public String supporturl;
    public String referurl;
    public String patientinsurancetext;
    public String blockmanualconfs;
    public String emergencytext;
    public String emergencynumber;
    public String instawithholding;
    public String facerecognition;
    public String facerecognitionlogin;
    public String facespoof;
    public String facespooflogin;
    public String schedulechanges;
    public Integer instapay;
    public String instacard;
    public WalletTotal caregiverwallettotal;
    public List<FCInstaPayVisit> caregiverwallet;
    public Integer usesAbsorb;
    public Integer showalice;
    public String aliceurl;
    public Integer showconnect;
    public Integer soc;

    /**
     * Of the same type that both CGInfoProcessor methods take: processPatientInfo stores these
     * patients and their duty codes, and processVisitsFromFC stores their visits.
     */
    public List<FCPatientDetails> patients;
}
