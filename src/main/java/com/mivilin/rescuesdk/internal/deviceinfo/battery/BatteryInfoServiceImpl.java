/*
 * Reads battery state on demand. It registers a receiver for ACTION_BATTERY_CHANGED, waits on a
 * ConditionVariable until onReceive has copied the intent extras into a shared BatteryInfo, then
 * unregisters. Because that broadcast is sticky, registering normally delivers the last value at
 * once. Every call fills and returns the same BatteryInfo object, so fields from an earlier
 * reading remain until they are overwritten.
 */
package com.mivilin.rescuesdk.internal.deviceinfo.battery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.ConditionVariable;

import com.mivilin.rescuesdk.internal.util.log.InternalLoggerFactory;

import javax.inject.Inject;

import org.slf4j.Logger;

public class BatteryInfoServiceImpl implements BatteryInfoService {

    private Context context;

    /**
     * Shared between the receiver and getBatteryInfo, and returned to callers without copying.
     */
    private BatteryInfo batteryInfo = new BatteryInfo();

    /**
     * onReceive opens it and each getBatteryInfo call closes it first, so the wait ends only on a
     * broadcast received after that call began, or on timeout.
     */
    private ConditionVariable batteryBroadcastReceivedCondition = new ConditionVariable();

    private final Logger logger = InternalLoggerFactory.getLogger(getClass());

    @Inject
    public BatteryInfoServiceImpl(Context context) {
        this.context = context;
    }

    BroadcastReceiver mBatteryReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            batteryInfo.plugType = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
            // Any positive plug type counts as plugged in; 0 means the device is on battery.
            batteryInfo.pluggedIn = batteryInfo.plugType > 0;
            batteryInfo.level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            // A missing scale becomes 0, which BatteryInfoActionData and L1BatteryActionData check
            // before dividing.
            batteryInfo.levelMax = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
            batteryInfo.voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
            // Android reports tenths of a degree Celsius. Integer division gives whole degrees, so
            // 315 becomes 31, and negative results are clamped to 0.
            batteryInfo.temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10;
            if (batteryInfo.temperature < 0) {
                batteryInfo.temperature = 0;
            }
            final String technology = intent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);
            // Without a technology extra, the previous value or the default "Unknown" is kept.
            if (technology != null) {
                batteryInfo.technology = technology;
            }
            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
            batteryInfo.status = parseStatus(status);
            status = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_UNKNOWN);
            batteryInfo.health = parseHealth(status);
            // Releases the thread blocked in getBatteryInfo.
            batteryBroadcastReceivedCondition.open();
        }

        // Maps BatteryManager health codes to BatteryInfo constants; any code not listed becomes
        // BATTERYHEALTH_UNKNOWN.
        private int parseHealth(int status) {
            int result;
            switch (status) {
                case BatteryManager.BATTERY_HEALTH_GOOD:
                    result = BatteryInfo.BATTERYHEALTH_GOOD;
                    break;
                case BatteryManager.BATTERY_HEALTH_OVERHEAT:
                    result = BatteryInfo.BATTERYHEALTH_OVERHEAT;
                    break;
                case BatteryManager.BATTERY_HEALTH_DEAD:
                    result = BatteryInfo.BATTERYHEALTH_DEAD;
                    break;
                case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
                    result = BatteryInfo.BATTERYHEALTH_OVER_VOLTAGE;
                    break;
                case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
                    result = BatteryInfo.BATTERYHEALTH_FAILURE;
                    break;
                default:
                    result = BatteryInfo.BATTERYHEALTH_UNKNOWN;
                    break;
            }
            return result;
        }

        // Maps BatteryManager status codes to BatteryInfo constants; unknown or unlisted codes
        // become BATTERYSTATUS_UNKNOWN.
        private int parseStatus(int status) {
            int result;
            switch (status) {
                case BatteryManager.BATTERY_STATUS_CHARGING:
                    result = BatteryInfo.BATTERYSTATUS_CHARGING;
                    break;
                case BatteryManager.BATTERY_STATUS_DISCHARGING:
                    result = BatteryInfo.BATTERYSTATUS_DISCHARGING;
                    break;
                case BatteryManager.BATTERY_STATUS_FULL:
                    result = BatteryInfo.BATTERYSTATUS_FULL;
                    break;
                case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                    result = BatteryInfo.BATTERYSTATUS_NOTCHARGING;
                    break;
                default:
                    result = BatteryInfo.BATTERYSTATUS_UNKNOWN;
                    break;
            }
            return result;
        }
    };

    public BatteryInfo getBatteryInfo() {

        batteryBroadcastReceivedCondition.close();
        context.registerReceiver(mBatteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // Waits at most 2000 ms. If no broadcast arrives, the method still returns whatever
        // batteryInfo already holds.
        batteryBroadcastReceivedCondition.block(2000);
        try {
            // Unregistering throws IllegalArgumentException when the receiver is not registered,
            // and that case is reported to the caller as null.
            context.unregisterReceiver(mBatteryReceiver);
        } catch (IllegalArgumentException illegalArgumentException) {
            logger.error("Get battery info failed: " + illegalArgumentException);
            return null;
        }
        return batteryInfo;
    }
}
