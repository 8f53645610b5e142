/*
 * Two-state charge flag with readable text through getValue. from returns CHARGING only for
 * BATTERYSTATUS_CHARGING; full, discharging, not charging and unknown all give NO_CHARGING.
 */
package com.mivilin.rescuesdk.internal.deviceinfo.battery;

import com.mivilin.rescuesdk.internal.util.Parseable;

public enum  ChargeStatus implements Parseable {
    CHARGING {
        @Override
        public String getValue() {
            return "Charging";
        }
    }, NO_CHARGING {
        @Override
        public String getValue() {
            return "No charging";
        }
    };

    public static ChargeStatus from(int status) {
        return status == BatteryInfo.BATTERYSTATUS_CHARGING ? CHARGING : NO_CHARGING;
    }
}
