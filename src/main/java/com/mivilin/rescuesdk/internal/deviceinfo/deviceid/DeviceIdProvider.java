package com.mivilin.rescuesdk.internal.deviceinfo.deviceid;

/**
 * Supplies the device id; never null.
 */
public interface DeviceIdProvider {

    String getDeviceId();
}
