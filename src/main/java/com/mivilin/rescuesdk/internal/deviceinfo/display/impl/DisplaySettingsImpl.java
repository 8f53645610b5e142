/*
 * Reads display settings from Settings.System through the injected ContentResolver. A missing
 * setting becomes false or -1 instead of an error.
 */
package com.mivilin.rescuesdk.internal.deviceinfo.display.impl;

import android.content.ContentResolver;
import android.provider.Settings;

import com.google.inject.Inject;
import com.mivilin.rescuesdk.internal.deviceinfo.display.DisplaySettings;

public class DisplaySettingsImpl implements DisplaySettings {

    private final ContentResolver contentResolver;

    @Inject
    public DisplaySettingsImpl(ContentResolver contentResolver) {
        this.contentResolver = contentResolver;
    }

    @Override
    public boolean isAutomaticBrightness() {
        // The -1 fallback matches no brightness mode, so an absent setting reads as false.
        return Settings.System.getInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS_MODE, -1) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
    }

    @Override
    public long getScreenTimeout() {
        try {
            // The value is in milliseconds. A missing entry throws SettingNotFoundException, which
            // the catch maps to -1.
            return Settings.System.getLong(contentResolver, Settings.System.SCREEN_OFF_TIMEOUT);
        } catch (Settings.SettingNotFoundException e) {
            return -1;
        }
    }
}
