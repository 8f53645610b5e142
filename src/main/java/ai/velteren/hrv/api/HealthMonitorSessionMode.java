package ai.velteren.hrv.api;

/**
 * Session kind recorded in the common metadata, also naming the camera it uses.
 */
public enum HealthMonitorSessionMode {
    FACE_FRONT_CAMERA,
    FINGER_BACK_CAMERA
}
