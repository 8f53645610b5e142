package ai.velteren.hrv.license;

import ai.velteren.hrv.api.HealthMonitorException;
import ai.velteren.hrv.api.LicenseData;
import ai.velteren.hrv.driver.license.CryptlexLicenseDriver;
import ai.velteren.hrv.license.api.LicenseManager;

import android.content.Context;

/**
 * Creates the license manager over the native license driver.
 */
public final class LicenseManagerFactory {

    private LicenseManagerFactory() {
    }

    /**
     * @throws HealthMonitorException (2000, code) when the driver refuses the license data
     */
    public static LicenseManager createLicenseManager(LicenseData licenseData, Context context,
                                                      LicenseManager.LicenseManagerListener listener)
            throws HealthMonitorException {
        return new CryptlexLicenseManager(new CryptlexLicenseDriver(), licenseData, context, listener);
    }
}
