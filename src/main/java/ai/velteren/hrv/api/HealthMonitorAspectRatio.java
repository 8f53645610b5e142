package ai.velteren.hrv.api;

/**
 * Camera preview ratio: AR_4X3 selects 640x480, AR_16X9 selects 1280x720.
 */
public enum HealthMonitorAspectRatio {
    AR_4X3,
    AR_16X9
}
