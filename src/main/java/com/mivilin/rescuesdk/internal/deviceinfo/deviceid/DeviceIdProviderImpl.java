/*
 * Returns the telephony device identifier from the injected TelephonyManager and never returns
 * null. Any exception from the call is logged and swallowed, and a null result from either path
 * becomes "0".
 */
package com.mivilin.rescuesdk.internal.deviceinfo.deviceid;

import android.telephony.TelephonyManager;

import com.mivilin.rescuesdk.internal.util.log.InternalLoggerFactory;

import javax.inject.Inject;

import org.slf4j.Logger;

public class DeviceIdProviderImpl implements DeviceIdProvider {

    private final Logger logger = InternalLoggerFactory.getLogger(getClass());

    private TelephonyManager telephonyManager;

    @Inject
    public DeviceIdProviderImpl(TelephonyManager telephonyManager) {
        this.telephonyManager = telephonyManager;
    }

    @Override
    public String getDeviceId() {
        String deviceId = null;

        // Catching Exception covers any platform failure, such as a SecurityException when
        // phone-state permission is missing.
        try {
            deviceId = telephonyManager.getDeviceId();
        } catch (Exception e) {
            logger.info("Failed to get device ID.");
        }

        if (deviceId == null) {
            deviceId = "0";
        }

        return deviceId;
    }

}
