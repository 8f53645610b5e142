/*
 * Stores the history id in the RESCUEINSTALL preferences under the key DEVICEID. loadHistoryId
 * passes null as the default, so it returns null when nothing has been saved yet.
 */
package com.mivilin.rescuesdk.internal.comm.gateway;

import android.content.Context;

import com.google.inject.Inject;
import com.mivilin.rescuesdk.internal.util.RescuePreferences;

public class HistoryIdPreferenceStore implements HistoryIdStore
{
    private static final String PREFS_NAME = "RESCUEINSTALL";
    private static final String KEY_DEVICE_ID = "DEVICEID";

    private final RescuePreferences preferences;

    @Inject
    public HistoryIdPreferenceStore(Context context)
    {
        this.preferences = new RescuePreferences(context, PREFS_NAME);
    }

    @Override
    public String loadHistoryId()
    {
        return preferences.getStringPreference(KEY_DEVICE_ID, null);
    }

    @Override
    public void saveHistoryId(String generatedId)
    {
        preferences.setStringPreference(KEY_DEVICE_ID, generatedId);
    }

}
