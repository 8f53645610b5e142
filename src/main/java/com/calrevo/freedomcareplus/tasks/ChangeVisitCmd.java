/*
 * Describes one visit change for ChangeScheduleTask. changeType selects create, update or delete
 * using the int codes below. Fields left unset stay null and are skipped when the server payload
 * is filled.
 */
package com.calrevo.freedomcareplus.tasks;

public class ChangeVisitCmd {

    public final static int CHANGE_TYPE_CREATE = 0;
    public final static int CHANGE_TYPE_UPDATE = 1;
    public final static int CHANGE_TYPE_DELETE = 2;

    public Integer changeType = null;
    public Long visitID = null; // must be set if change is update or delete
    public Long patientID = null;
    public Long caregiverID = null;
    public Long payCodeID = null;
    public String payCodeName = null;
    public Long contractID = null;
    public Long serviceCodeID = null;
    /**
     * Start and end times are epoch milliseconds. ChangeScheduleTask formats them through new
     * Date.
     */
    public Long newStartTime = null;
    public Long newEndTime = null;

    // Default value for delete visit code
    public final static int DELETE_VISIT_CODE = 116070;
    public final static String DELETE_NOTES = "Deleted By Android App";

    public Integer deleteReason = DELETE_VISIT_CODE;
    public String deleteNotes = DELETE_NOTES;

}
