package ai.velteren.hrv.api;

import ai.velteren.hrv.BuildConfig;

/**
 * The license key given by the app. The product id is the SDK's own package name, since the app
 * passes only the key.
 */
public class LicenseData {

    private final String licenseKey;
    private final String productId;

    public LicenseData(String licenseKey) {
        this.licenseKey = licenseKey;
        this.productId = BuildConfig.LIBRARY_PACKAGE_NAME;
    }

    public String getLicenseKey() {
        return licenseKey;
    }

    public String getProductId() {
        return productId;
    }
}
