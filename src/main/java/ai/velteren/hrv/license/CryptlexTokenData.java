/*
 * Holds one snapshot of license state from the native driver: the status, whether measuring is
 * allowed, enabled vital signs, whether and how to contact the license server, and offline
 * measurement counts. It has no setters, so the manager replaces the whole object whenever the
 * state changes.
 */
package ai.velteren.hrv.license;

import ai.velteren.hrv.api.HealthMonitorEnabledVitalSigns;

public class CryptlexTokenData {
    private int status;
    private boolean measuringAllowed;
    private HealthMonitorEnabledVitalSigns enabledVitalSigns;
    private boolean shouldGoToServer;
    /**
     * The manager reads serverUrl, patch and requestMessage only when shouldGoToServer is true.
     */
    private String serverUrl;
    private boolean patch;
    private String requestMessage;
    /**
     * A value of zero makes the manager report no offline measurement info.
     */
    private long offlineMeasurements;
    private long remainingOfflineMeasurements;
    private long measurementsSecondsEnd;

    /**
     * Default snapshot used before any refresh: status 2017, the number toErrorCode gives
     * LICENSE_EXPIRED, with measuring not allowed, no server trip, null references and zero
     * counts.
     */
    public CryptlexTokenData() {
        this.status = 2017;
    }

    public CryptlexTokenData(int status, boolean measuringAllowed, HealthMonitorEnabledVitalSigns enabledVitalSigns, boolean shouldGoToServer, String serverUrl, boolean patch, String requestMessage, long offlineMeasurements, long remainingOfflineMeasurements, long measurementsSecondsEnd) {
        this.status = status;
        this.measuringAllowed = measuringAllowed;
        this.enabledVitalSigns = enabledVitalSigns;
        this.shouldGoToServer = shouldGoToServer;
        this.serverUrl = serverUrl;
        this.patch = patch;
        this.requestMessage = requestMessage;
        this.offlineMeasurements = offlineMeasurements;
        this.remainingOfflineMeasurements = remainingOfflineMeasurements;
        this.measurementsSecondsEnd = measurementsSecondsEnd;
    }

    public HealthMonitorEnabledVitalSigns getEnabledVitalSigns() {
        return enabledVitalSigns;
    }

    public long getMeasurementsSecondsEnd() {
        return measurementsSecondsEnd;
    }

    public long getOfflineMeasurements() {
        return offlineMeasurements;
    }

    public long getRemainingOfflineMeasurements() {
        return remainingOfflineMeasurements;
    }

    public String getRequestMessage() {
        return requestMessage;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public int getStatus() {
        return status;
    }

    public boolean isMeasuringAllowed() {
        return measuringAllowed;
    }

    public boolean isPatch() {
        return patch;
    }

    public boolean shouldGoToServer() {
        return shouldGoToServer;
    }
}
