/*
 * Screen settings for the SCREEN entry: the auto-brightness state and the screen timeout read from
 * DisplaySettings, plus a fixed access marker.
 */
package com.mivilin.rescuesdk.internal.deviceinfo.system;

import com.mivilin.rescuesdk.internal.deviceinfo.ChatActionData;
import com.mivilin.rescuesdk.internal.deviceinfo.Line;
import com.mivilin.rescuesdk.internal.deviceinfo.display.DisplaySettings;
import com.mivilin.rescuesdk.internal.util.Parseable;

/** Composes the response data for type SCREEN **/
@Line("SCREEN")
public class ScreenActionData extends ChatActionData {
    /**
     * Starts as "RW" and nothing in from changes it, so every instance carries that value.
     */
    @Line("AUTOBRIGHTNESSRW")
    String autoBrightnessRw = "RW";

    @Line("AUTOBRIGHTNESS")
    AutoBrightnessStatus autoBrightnessStatus;

    @Line("TIMEOUT")
    long timeout;

    public static ScreenActionData from(DisplaySettings displaySettings) {
        ScreenActionData screenInfo = new ScreenActionData();
        screenInfo.autoBrightnessStatus = AutoBrightnessStatus.from(displaySettings.isAutomaticBrightness());
        screenInfo.timeout = displaySettings.getScreenTimeout();
        return screenInfo;
    }

    /**
     * Two states whose getValue gives the text sent for the AUTOBRIGHTNESS field.
     */
    public enum AutoBrightnessStatus implements Parseable {
        ENABLED {
            @Override
            public String getValue() {
                return "Enabled";
            }
        },
        DISABLED {
            @Override
            public String getValue() {
                return "Disabled";
            }
        };

        /**
         * true maps to ENABLED and false to DISABLED, so the field set by from is never null.
         */
        public static AutoBrightnessStatus from(boolean automaticBrightness) {
            return automaticBrightness ? ENABLED : DISABLED;
        }
    }
}
