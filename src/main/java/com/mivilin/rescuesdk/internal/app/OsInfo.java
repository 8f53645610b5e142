/*
 * Accessors for device and OS details such as API level and model.
 */
package com.mivilin.rescuesdk.internal.app;

public interface OsInfo {
    int getApiLevel();
    String getManufacturer();
    String getBuildNumber();
    String getDeviceModel();
    String getRadioVersion();
}
