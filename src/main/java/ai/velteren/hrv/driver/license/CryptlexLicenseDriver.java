/*
 * Implements LicenseDriver by forwarding each call to a static native method and returning its
 * result as is, so license decisions are made in native code and in CryptlexLicenseManager, which
 * drives these calls. Calls that produce license state narrow the interface's Object return type
 * to CryptlexTokenData. setLicenseServerData returns an int status instead.
 */
package ai.velteren.hrv.driver.license;

import ai.velteren.hrv.license.CryptlexTokenData;

/**
 * A driver for communicating with the cryptlex library.
 * It only encapsulates the communication with the native code.
 */
public class CryptlexLicenseDriver implements LicenseDriver {
    @Override
    public CryptlexTokenData initLicense() {
        return init_license();
    }

    @Override
    public CryptlexTokenData updateLicense() {
        return update_license();
    }

    @Override
    public CryptlexTokenData onLicenseServerToken(String token) {
        return on_license_server_token(token);
    }

    /**
     * Returns the native status; CryptlexLicenseManager treats any nonzero value as failure and
     * throws it inside a HealthMonitorException.
     */
    @Override
    public int setLicenseServerData(String licenseServerKey, String productId,
                                    String fingerPrint, String platform,
                                    String device, String appVersion, String user) {
        return set_license_server_data(licenseServerKey, productId, fingerPrint, platform, device, appVersion, user);
    }

    /**
     * The manager calls this when a server exchange fails, with a code from toErrorCode,
     * sslErrorCode or a fixed fallback.
     */
    @Override
    public CryptlexTokenData onLicenseServerError(int errorId) {
        return on_license_server_error(errorId);
    }

    private static native CryptlexTokenData init_license();

    private static native CryptlexTokenData update_license();

    private static native CryptlexTokenData on_license_server_token(String token);

    private static native CryptlexTokenData on_license_server_error(int errorId);

    private static native int set_license_server_data(String licenseServerKey,
                                                      String productId,
                                                      String fingerPrint,
                                                      String platform,
                                                      String device,
                                                      String appVersion,
                                                      String user);
}
