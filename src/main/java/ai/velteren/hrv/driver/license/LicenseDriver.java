/*
 * Abstracts the native license calls behind Object results, so the manager can be given another
 * driver; CryptlexLicenseManager casts each result to CryptlexTokenData.
 */
package ai.velteren.hrv.driver.license;

/**
 * Driver for license handling.
 */
public interface LicenseDriver {
    Object initLicense();

    Object updateLicense();

    Object onLicenseServerToken(String token);

    int setLicenseServerData(String licenseServerKey, String productId,
                             String fingerPrint, String platform,
                             String device, String appVersion, String user);

    Object onLicenseServerError(int errorId);
}
