package com.mivilin.rescuesdk.internal.app;

import android.os.Build;

import java.util.Locale;

/**
 * Tells a physical device (id 0) from an emulator (id 1) by the build fingerprint, product and
 * hardware names emulators report. The id is sent as the "DeviceType" session parameter.
 */
public class DefaultDeviceVirtualization implements DeviceVirtualization {

    static final int PHYSICAL_DEVICE = 0;
    static final int EMULATOR = 1;

    @Override
    public int getId() {
        return isEmulator() ? EMULATOR : PHYSICAL_DEVICE;
    }

    private static boolean isEmulator() {
        final String fingerprint = lower(Build.FINGERPRINT);
        final String product = lower(Build.PRODUCT);
        final String hardware = lower(Build.HARDWARE);
        return fingerprint.startsWith("generic") || fingerprint.contains("emulator")
                || product.contains("sdk") || product.contains("emulator")
                || hardware.contains("goldfish") || hardware.contains("ranchu");
    }

    private static String lower(String value) {
        return value == null ? "" : value.toLowerCase(Locale.US);
    }
}
