/*
 * Reads mobile signal strength by briefly subscribing to TelephonyManager callbacks. The value
 * lambda closes the lock, posts register to the UI executor, then waits up to 1000 ms. The
 * listener converts the first report into a dBm-style integer, stores it in signal, and posts
 * unRegister, which stops listening and opens the lock. Listener setup and removal both run on the
 * UI executor, so phoneStateListener is only used there.
 */
package com.mivilin.rescuesdk.internal.deviceinfo.mobilenetwork;

import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.CellSignalStrength;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.google.inject.Inject;
import com.mivilin.rescuesdk.internal.deviceinfo.PermissionDependentValue;
import com.mivilin.rescuesdk.internal.session.UiThread;
import com.mivilin.rescuesdk.internal.util.ConditionVariableWrapper;
import com.mivilin.rescuesdk.internal.util.log.InternalLoggerFactory;

import java.lang.reflect.Method;
import java.util.concurrent.Executor;

import org.slf4j.Logger;

public class SignalServiceImpl implements SignalService {

    /**
     * Means no usable reading. It is the field's starting value and is returned as its number, not
     * as an error.
     */
    private static final int DEFAULT_SIGNAL_STRENGTH = -2147483647;
    // Marks a failed read; getSignal() reports it as a missing permission
    private static final int ERROR_SIGNAL_STRENGTH = 2147483646;
    private final TelephonyManager telephonyManager;
    private final Executor uiExecutor;
    /**
     * The getSignal lambda closes it and unRegister opens it; this is the handshake between the
     * waiting thread and the listener.
     */
    private final ConditionVariableWrapper lock;
    private Logger logger = InternalLoggerFactory.getLogger(getClass());
    private PackageManager packageManager;

    /**
     * The listener writes this field and the getSignal lambda reads it after the wait. The last
     * reading is kept between calls.
     */
    private int signal = DEFAULT_SIGNAL_STRENGTH;
    private PhoneStateListener phoneStateListener;

    @Inject
    public SignalServiceImpl(TelephonyManager telephonyManager, @UiThread Executor uiExecutor,
                             ConditionVariableWrapper lock, PackageManager packageManager) {
        this.telephonyManager = telephonyManager;
        this.uiExecutor = uiExecutor;
        this.lock = lock;
        this.packageManager = packageManager;
    }

    @Override
    public PermissionDependentValue<String> getSignal() {
        if (!isTelephonyAvailable())
            return new NotAvailableValue("android.permission.READ_PHONE_STATE");

        return new PermissionDependentValue<>(() -> {
            lock.close();
            uiExecutor.execute(this::register);
            // If no callback arrives within 1000 ms, the wait ends anyway and the last stored
            // value is returned, or the default if no reading has arrived yet.
            lock.block(1000);
            // The value is copied once so the check and the returned string use the same value
            // even if the listener writes again.
            int localSignal = signal;

            if (localSignal == ERROR_SIGNAL_STRENGTH) {
                throw new SecurityException();
            } else
                return String.valueOf(localSignal);
        }, "android.permission.READ_PHONE_STATE");
    }

    private boolean isTelephonyAvailable() {
        return packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }

    private void register() {
        // Any earlier listener is removed first, so at most one subscription is active.
        if (phoneStateListener != null)
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        phoneStateListener = new SignalStrengthsChangedListener();
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
    }

    /**
     * Runs after the first callback, so each getSignal call listens only until one reading
     * arrives.
     */
    private void unRegister() {
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        lock.open();
    }

    /**
     * Maps the 0 to 4 level scale onto fixed values, e.g. SIGNAL_STRENGTH_GOOD gives -99.
     * NONE_OR_UNKNOWN and any other level give the default.
     */
    private static int convertToTechnicianConsoleDbmScale(int netDbm) {
        switch (netDbm) {
            case CellSignalStrength.SIGNAL_STRENGTH_GREAT:
                return -89;
            case CellSignalStrength.SIGNAL_STRENGTH_GOOD:
                return -99;
            case CellSignalStrength.SIGNAL_STRENGTH_MODERATE:
                return -109;
            case CellSignalStrength.SIGNAL_STRENGTH_POOR:
                return -119;
            default:
                return DEFAULT_SIGNAL_STRENGTH;
        }
    }

    private class SignalStrengthsChangedListener extends PhoneStateListener {
        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            try {
                int networkType;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
                    networkType = telephonyManager.getDataNetworkType();
                else
                    networkType = telephonyManager.getNetworkType();

                switch (networkType) {
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_HSPAP: {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            // On Q and later only the first CellSignalStrength is read. An empty
                            // list throws, and the outer catch stores the error marker.
                            CellSignalStrength cellSignalStrength = signalStrength.getCellSignalStrengths().get(0);
                            if (cellSignalStrength != null) {
                                signal = cellSignalStrength.getAsuLevel();
                            }
                        } else
                            signal = signalStrength.getGsmSignalStrength();

                        // ASU 99 means unknown and becomes the default. Other values map linearly,
                        // e.g. ASU 20 gives 20 * 2 - 113 = -73 dBm.
                        if (signal != 99)
                            signal = signal * 2 - 113;
                        else
                            signal = DEFAULT_SIGNAL_STRENGTH;
                        break;
                    }
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_EHRPD: {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            // Only a CDMA-typed first entry is used; otherwise signal keeps its
                            // previous value.
                            CellSignalStrength cellSignalStrength = signalStrength.getCellSignalStrengths().get(0);
                            if (cellSignalStrength instanceof CellSignalStrengthCdma) {
                                signal = ((CellSignalStrengthCdma) cellSignalStrength).getCdmaDbm();
                            }
                        } else
                            signal = signalStrength.getCdmaDbm();
                        break;
                    }
                    case TelephonyManager.NETWORK_TYPE_LTE: {
                        try {
                            // getLevel is called through reflection. Any failure here, including a
                            // missing method, stores the default rather than the error marker.
                            Method m = SignalStrength.class.getMethod("getLevel");
                            m.setAccessible(true);

                            int netDbm = (Integer) m.invoke(signalStrength);

                            signal = convertToTechnicianConsoleDbmScale(netDbm);

                        } catch (Exception e) {
                            signal = DEFAULT_SIGNAL_STRENGTH;
                        }
                        break;
                    }
                    // Other network types, including unknown, store the default.
                    default:
                        signal = DEFAULT_SIGNAL_STRENGTH;
                }
            } catch (Exception e) {
                // A failure outside the LTE branch's own catch stores the error marker.
                logger.info("Failed to get signal strength.");
                signal = ERROR_SIGNAL_STRENGTH;
            }
            // This is posted even after a failure, so the lock still opens and the waiting thread
            // is released before the timeout.
            uiExecutor.execute(SignalServiceImpl.this::unRegister);
        }
    }

}
