package com.mivilin.rescuesdk.internal.app;

import android.os.Build;

/**
 * Reads the running device's details from android.os.Build. The build number is the release
 * version, e.g. "14" or "7.1.2", which OsVersionArrayUtil splits into version parts.
 */
public class DefaultOsInfo implements OsInfo {

    @Override
    public int getApiLevel() {
        return Build.VERSION.SDK_INT;
    }

    @Override
    public String getManufacturer() {
        return Build.MANUFACTURER;
    }

    @Override
    public String getBuildNumber() {
        return Build.VERSION.RELEASE;
    }

    @Override
    public String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * May be null when the device reports no radio firmware.
     */
    @Override
    public String getRadioVersion() {
        return Build.getRadioVersion();
    }
}
