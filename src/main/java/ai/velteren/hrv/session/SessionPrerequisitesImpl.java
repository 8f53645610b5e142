/*
 * Checks device conditions before a measurement starts; verify returns 0 when they pass, or a
 * single error code. Battery data comes from the sticky ACTION_BATTERY_CHANGED intent read once in
 * the constructor, so the level checked is the one at construction. Power-save mode is queried
 * live on each call.
 */
package ai.velteren.hrv.session;

import ai.velteren.hrv.api.HealthMonitorCodes;
import ai.velteren.hrv.session.api.SessionPrerequisites;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.PowerManager;

class SessionPrerequisitesImpl implements SessionPrerequisites {
    private final PowerManager powerManager;
    private final Intent batteryStatus;
    int minimumBatteryLevel; //percentage

    SessionPrerequisitesImpl(Context context, int minimumBatteryLevel) {
        powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        batteryStatus = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // A negative level, such as the -1 default of SessionConfigurations, means 20 percent.
        this.minimumBatteryLevel = (minimumBatteryLevel < 0) ? 20 : minimumBatteryLevel;
    }

    private float getBatteryLevel() {
        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // Scales the raw level to percent; for example, level 45 on scale 50 gives 90.0.
        return level * 100 / (float) scale;
    }

    private boolean isBatteryPresent() {
        // A missing EXTRA_PRESENT counts as a present battery, so the level check still runs.
        return batteryStatus.getBooleanExtra(BatteryManager.EXTRA_PRESENT, true);
    }

    private boolean isPowerSaveMode() {
        return powerManager.isPowerSaveMode();
    }

    private boolean isBatteryLevelSufficient() {
        return getBatteryLevel() >= minimumBatteryLevel;
    }

    private boolean isPowerSaveModeOff() {
        return !isPowerSaveMode();
    }

    @Override
    public int verify() {
        int ret = 0;
        // Power-save mode is checked first and wins when both checks fail.
        if (!isPowerSaveModeOff()) {
            ret = HealthMonitorCodes.DEVICE_CODE_LOW_POWER_MODE_ENABLED_ERROR;
        } else if (isBatteryPresent() && !isBatteryLevelSufficient()) {
            ret = HealthMonitorCodes.DEVICE_CODE_MINIMUM_BATTERY_LEVEL_ERROR;
        }
        return ret;
    }
}
