package com.calrevo.freedomcareplus.server;

public class SurveyAnswer extends FCPostData {

    /**
     * Every answer travels as a string, including the OK-to-contact flag.
     */
    public String Answer;

    // Caregiver ID
    public String CaregiverId;

    // Comment string
    public String Comment;

    // OK to contact
    public String OKtocontact;

    // Patient ID
    public String PatientId;

    // QuestionID of question being answered
    public String QuestionId;

    public SurveyAnswer() {
    }
}
