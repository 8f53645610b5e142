/*
 * Battery data sent under a BATTERY line, with each field under its own @Line key. from converts a
 * BatteryInfo into AC line and charge states, a percentage level, voltage and temperature (only
 * when positive), and the chemistry string. The voltage and temperature fields carry
 * @DontSendIfDefault.
 */
package com.mivilin.rescuesdk.internal.deviceinfo.battery;

import com.mivilin.rescuesdk.internal.deviceinfo.ChatActionData;
import com.mivilin.rescuesdk.internal.deviceinfo.DontSendIfDefault;
import com.mivilin.rescuesdk.internal.deviceinfo.Line;
import com.mivilin.rescuesdk.internal.util.Parseable;

@Line("BATTERY")
public class BatteryInfoActionData extends ChatActionData {

    @Line("ACLINESTATUS")
    private AcLineStatus acLineStatus;

    @Line("CHARGESTATUS")
    private ChargeStatus chargeStatus;

    @Line("LIFEPERCENT")
    private int level;

    @Line("VOLTAGE")
    @DontSendIfDefault
    private int voltage;

    @Line("TEMPERATURE")
    @DontSendIfDefault
    private int temperature;

    @Line("CHEMISTRY")
    private String technology;

    public BatteryInfoActionData() {
    }

    public AcLineStatus getAcLineStatus() {
        return acLineStatus;
    }

    public ChargeStatus getChargeStatus() {
        return chargeStatus;
    }

    public int getLevel() {
        return level;
    }

    public int getVoltage() {
        return voltage;
    }

    public int getTemperature() {
        return temperature;
    }

    public String getTechnology() {
        return technology;
    }

    public static BatteryInfoActionData from(BatteryInfo batteryInfo) {
        BatteryInfoActionData batteryInfoActionData = new BatteryInfoActionData();
        batteryInfoActionData.acLineStatus = AcLineStatus.from(batteryInfo.pluggedIn);
        batteryInfoActionData.chargeStatus = ChargeStatus.from(batteryInfo.status);
        // Scales to a percentage with integer division and guards against a zero scale: level 45
        // of 50 gives 90, 1 of 3 gives 33, and a scale of 0 gives 0.
        batteryInfoActionData.level = batteryInfo.levelMax > 0 ? batteryInfo.level * 100 / batteryInfo.levelMax : 0;
        // Non-positive readings are skipped, so the field keeps the int default of 0.
        if (batteryInfo.voltage > 0) {
            batteryInfoActionData.voltage = batteryInfo.voltage;
        }
        if (batteryInfo.temperature > 0) {
            batteryInfoActionData.temperature = batteryInfo.temperature;
        }
        batteryInfoActionData.technology = batteryInfo.technology;
        return batteryInfoActionData;
    }

    /**
     * Each constant supplies its text through Parseable.getValue; from picks AC_POWER only when
     * the device is plugged in.
     */
    public enum AcLineStatus implements Parseable {
        AC_POWER {
            @Override
            public String getValue() {
                return "AC Power";
            }
        }, NO_AC_POWER {
            @Override
            public String getValue() {
                return "No AC Power";
            }
        };

        public static AcLineStatus from(boolean isPluggedIn) {
            return isPluggedIn ? AC_POWER : NO_AC_POWER;
        }
    }
}
