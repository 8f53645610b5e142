/*
 * Carries a caregiver ID as an FCPostData post payload.
 */
package com.calrevo.freedomcareplus.server;

public class ResetSurveyRequest extends FCPostData {

    // Caregiver ID
    public String CaregiverId;
}
