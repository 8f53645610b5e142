/*
 * Compact battery data under a BATTERY line: AC line as "1" or "0", charge state, percentage level
 * and temperature, with no voltage or chemistry.
 */
package com.mivilin.rescuesdk.internal.deviceinfo.battery;

import com.mivilin.rescuesdk.internal.deviceinfo.ChatActionData;
import com.mivilin.rescuesdk.internal.deviceinfo.DontSendIfDefault;
import com.mivilin.rescuesdk.internal.deviceinfo.Line;

@Line("BATTERY")
public class L1BatteryActionData extends ChatActionData {

    @Line("ACLINESTATUS")
    String acLineStatus;

    @Line("CHARGESTATUS")
    ChargeStatus chargeStatus;

    @Line("LIFEPERCENT")
    int level;

    @Line("TEMPERATURE")
    @DontSendIfDefault
    int temperature;

    public L1BatteryActionData() {
    }

    public static L1BatteryActionData from(BatteryInfo batteryInfo) {
        L1BatteryActionData batteryActionData = new L1BatteryActionData();
        batteryActionData.acLineStatus = batteryInfo.pluggedIn ? "1" : "0";
        batteryActionData.chargeStatus = ChargeStatus.from(batteryInfo.status);
        // Same percentage rule as BatteryInfoActionData: 45 of 50 gives 90, and a zero scale gives
        // 0.
        batteryActionData.level = batteryInfo.levelMax > 0 ? batteryInfo.level * 100 / batteryInfo.levelMax : 0;
        // Copied without a positive check; BatteryInfoServiceImpl already clamps negative values
        // to 0.
        batteryActionData.temperature = batteryInfo.temperature;
        return batteryActionData;
    }
}
