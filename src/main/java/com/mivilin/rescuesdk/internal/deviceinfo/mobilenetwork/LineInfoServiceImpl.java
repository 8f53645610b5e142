/*
 * Reads line details from TelephonyManager after checking PackageManager telephony features. When
 * a required feature or SIM is missing, a NotAvailableValue is returned up front. Otherwise a
 * PermissionDependentValue wraps a lambda that makes the telephony call and names
 * READ_PHONE_STATE. Each lambda logs a failure and rethrows it. Operator names are fetched
 * immediately and fall back to "N/A". isSimPresent is shared by getPhoneNumber and getNetworkType.
 */
package com.mivilin.rescuesdk.internal.deviceinfo.mobilenetwork;

import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.mivilin.rescuesdk.internal.deviceinfo.PermissionDependentValue;
import com.mivilin.rescuesdk.internal.util.log.InternalLoggerFactory;

import javax.inject.Inject;

import org.slf4j.Logger;

public class LineInfoServiceImpl implements LineInfoService {

    private Logger logger = InternalLoggerFactory.getLogger(getClass());
    private PackageManager packageManager;

    private TelephonyManager telephonyManager;

    @Inject
    public LineInfoServiceImpl(TelephonyManager telephonyManager, PackageManager packageManager) {
        this.telephonyManager = telephonyManager;
        this.packageManager = packageManager;
    }

    @Override
    public boolean isSimPresent() {
        // Only ABSENT and UNKNOWN count as no SIM; states such as PIN_REQUIRED or READY count as
        // present.
        int simState = telephonyManager.getSimState();
        return simState != TelephonyManager.SIM_STATE_ABSENT && simState != TelephonyManager.SIM_STATE_UNKNOWN;
    }

    @Override
    public PermissionDependentValue<String> getPhoneNumber() {
        // This check runs now, not inside the lambda. A device with no SIM gets N/A unless it
        // reports the CDMA telephony feature.
        if (!isSimPresent() && !isCdma())
            return new NotAvailableValue("android.permission.READ_PHONE_STATE");

        return new PermissionDependentValue<>(() -> {
            try {
                return telephonyManager.getLine1Number();
            } catch (Exception e) {
                logger.info("Failed to get phone number.");
                // Rethrowing after logging hands the exception to whatever runs the lambda instead
                // of returning a value.
                throw e;
            }
        }, "android.permission.READ_PHONE_STATE");
    }

    /**
     * Used only by getPhoneNumber, to let CDMA devices past the missing-SIM check.
     */
    private boolean isCdma() {
        return packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY_CDMA);
    }

    @Override
    public PermissionDependentValue<String> getIMEI() {
        // Devices without the telephony feature get N/A and no telephony call is made.
        if (!isTelephonyAvailable())
            return new NotAvailableValue("android.permission.READ_PHONE_STATE");

        return new PermissionDependentValue<>(() -> {
            try {
                return telephonyManager.getDeviceId();
            } catch (Exception e) {
                logger.info("Failed to get device ID.");
                throw e;
            }
        }, "android.permission.READ_PHONE_STATE");
    }

    private boolean isTelephonyAvailable() {
        return packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }

    @Override
    public PermissionDependentValue<String> getIMSI() {
        // Same gate as getIMEI: only the telephony feature is checked, not SIM presence.
        if (!isTelephonyAvailable())
            return new NotAvailableValue("android.permission.READ_PHONE_STATE");

        return new PermissionDependentValue<>(() -> {
            try {
                return telephonyManager.getSubscriberId();
            } catch (Exception e) {
                logger.info("Failed to get subscriber ID.");
                throw e;
            }
        }, "android.permission.READ_PHONE_STATE");
    }

    @Override
    public PermissionDependentValue<String> getNetworkType() {
        if (!isTelephonyAvailable())
            return new NotAvailableValue("android.permission.READ_PHONE_STATE");

        return new PermissionDependentValue<>(() -> {
            try {
                // SIM presence is checked when the lambda runs, so a missing SIM yields "NOSIM"
                // rather than a type name.
                if (!isSimPresent())
                    return "NOSIM";

                int networkType;
                // From Android R onward getDataNetworkType is used, since getNetworkType is
                // deprecated at that level. Both return the same NETWORK_TYPE_* codes.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
                    networkType = telephonyManager.getDataNetworkType();
                else
                    networkType = telephonyManager.getNetworkType();

                // Each code maps to a fixed name, e.g. NETWORK_TYPE_LTE gives "LTE". Any code not
                // listed, such as NETWORK_TYPE_NR, falls to "N/A".
                switch (networkType) {
                    case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                        return "UNKNOWN";
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                        return "GPRS";
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                        return "EDGE";
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                        return "CDMA";
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        return "EVDO_0";
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        return "EVDO_A";
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                        return "1xRTT";
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                        return "HSDPA";
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                        return "HSUPA";
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                        return "HSPA";
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        return "IDEN";
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        return "EVDO_B";
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        return "LTE";
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                        return "EHRPD";
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                        return "UMTS";
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                        return "HSPAP";
                    default:
                        return "N/A";
                }
            } catch (Exception e) {
                logger.info("Failed to get network type.");
                throw e;
            }
        }, "android.permission.READ_PHONE_STATE");
    }

    @Override
    public String getCurrentNetworkName() {
        // The variable starts at "N/A", so a thrown exception leaves that value in place.
        String networkOperatorName = "N/A";

        try {
            networkOperatorName = telephonyManager.getNetworkOperatorName();
        } catch (Exception e) {
            logger.info("Failed to get network operator name.");
        }

        // A null result also becomes "N/A", so this method never returns null. An empty name is
        // passed through unchanged.
        return (networkOperatorName != null) ? networkOperatorName : "N/A";
    }

    @Override
    public String getHomeNetworkName() {
        String simOperatorName = "N/A";

        try {
            simOperatorName = telephonyManager.getSimOperatorName();
        } catch (Exception e) {
            logger.info("Failed to get sim operator name.");
        }

        // Same fallback as the current network name: a null result or a failure gives "N/A".
        return (simOperatorName != null) ? simOperatorName : "N/A";
    }

}
