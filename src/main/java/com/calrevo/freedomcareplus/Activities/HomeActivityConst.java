/*
 * Holds string constants only: extra keys for a patient, a caregiver and a new-message count, plus
 * base names for a full-size and a small face verification photo.
 */
package com.calrevo.freedomcareplus.Activities;

// used constants across different function for activity HomeActivity
public class HomeActivityConst {
    public static final String PATIENT_KEY = "patient_key";
    public static final String CAREGIVER_KEY = "caregiver_key";
    public static final String NEW_MSG_COUNT_KEY = "new_message_count";

    public static final String FACE_VERIFY_FNAME = "face_verify_photo";
    public static final String FACE_VERIFY_FNAME_SMALL = "small_face_verify_photo";

}
