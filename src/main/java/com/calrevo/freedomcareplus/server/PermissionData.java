package com.calrevo.freedomcareplus.server;

/**
 * Caregiver permission flags, all held as strings.
 */
public class PermissionData {
    public String Success, FaceRecognition, ScheduleChanges, WeeksOfVisitHistory, LockOutOfApp, BlockManualConfs, FaceSpoof;
}
