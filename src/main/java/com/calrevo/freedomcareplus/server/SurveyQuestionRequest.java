package com.calrevo.freedomcareplus.server;

public class SurveyQuestionRequest extends FCPostData {

    // String constants denoting the what event should display the survey to the patient
    public static final String CLOCKIN_STR = "clockin";
    public static final String CLOCKOUT_STR = "clockout";
    public static final String RPM_STR = "RPM";

    // Long constants denoting the what event should display the survey to the patient
    public static final Long CLOCKIN_LONG = 0L;
    public static final Long CLOCKOUT_LONG = 1L;
    public static final Long RPM_LONG = 2L;

    // Question ID
    public String QuestionId;

    // Options are:
    // "clockin"
    // "clockout"
    // "RPM"
    public String DisplayOnEvent;

    // Caregiver ID
    public String CaregiverId;

    // Patient ID
    public String PatientId;
}
