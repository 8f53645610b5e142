package ai.velteren.hrv.license.api;

import ai.velteren.hrv.api.HealthMonitorEnabledVitalSigns;
import ai.velteren.hrv.api.HealthMonitorLicenseInfoOfflineMeasurements;

/**
 * Activates and refreshes the license in the background and reports each outcome to its listener.
 */
public interface LicenseManager {

    void initLicense();

    void updateLicense();

    int getLicenseStatus();

    HealthMonitorEnabledVitalSigns getEnabledVitalSignsInfo();

    /**
     * @return the offline quota, or null when the license has none
     */
    HealthMonitorLicenseInfoOfflineMeasurements getMeasurementsInfo();

    interface LicenseManagerListener {
        /**
         * @param status true when measuring is allowed
         */
        void onStatusUpdate(boolean status);
    }
}
