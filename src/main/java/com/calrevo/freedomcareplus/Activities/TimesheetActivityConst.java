/*
 * Holds string constants for timesheet code and declares nothing else. The first group's values
 * start with "timesheet_". A second group names caregiver and patient photos, signatures and a
 * face-verify photo, with "small" variants, and one more names a timesheet PDF file.
 */
package com.calrevo.freedomcareplus.Activities;

public class TimesheetActivityConst
{
    public static final String TIMESHEET_VISIT_ID = "timesheet_id";
    public static final String TIMESHEET_ONE_VISIT = "timesheet_one_visit";
    public static final String TIMESHEET_PRIOR_WEEK = "timesheet_prior_week";
    public static final String TIMESHEET_CLOCK_OUT_TIME = "timesheet_clock_out_time";
    public static final String TIMESHEET_SUCCESS = "timesheet_success";
    public static final String TIMESHEET_ERROR_MSG = "timesheet_error_msg";
    public static final String TIMESHEET_CAREGIVER_ID = "timesheet_caregiver";
    public static final String TIMESHEET_PATIENT_ID = "timesheet_patient";
    public static final String TIMESHEET_WEEK_START = "timesheet_week_start";
    public static final String TIMESHEET_WEEK_END = "timesheet_week_end";
    /**
     * Each SMALL constant below has a distinct value from its full-size counterpart, so the two
     * sizes never share a name.
     */
    public static final String CAREGIVER_PHOTO_FNAME = "caregiver_photo";
    public static final String PATIENT_PHOTO_FNAME = "patient_photo";
    public static final String PATIENT_SIGNATURE_FNAME = "patient_signature";
    public static final String CAREGIVER_SIGNATURE_FNAME = "caregiver_signature";
    public static final String FACE_VERIFY_FNAME = "face_verify_photo";
    public static final String PATIENT_PHOTO_FNAME_SMALL = "small_patient_photo";
    public static final String CAREGIVER_PHOTO_FNAME_SMALL = "small_caregiver_photo";
    public static final String FACE_VERIFY_FNAME_SMALL = "face_verify_photo_small";
    public static final String TIMESHEET_PDF_FILENAME = "timesheet_pdf_filename";
}
