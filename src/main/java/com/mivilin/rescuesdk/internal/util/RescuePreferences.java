/*
 * Wraps Android SharedPreferences in a per-namespace store: each instance opens a private
 * preferences file named by the SDK prefix followed by the constructor's namespace. Getters return
 * the caller's default when a key is absent, and setters write one key each and save it with
 * apply.
 */
package com.mivilin.rescuesdk.internal.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

public class RescuePreferences {
    private static final String RESCUE_SDK_PREFIX = "com.mivilin.rescuesdk.";

    private Context context;

    private String prefsName;

    public RescuePreferences(Context context, String prefsNamespace) {
        super();
        this.context = context;
        // A namespace of "foo" yields the file name com.mivilin.rescuesdk.foo, so different
        // namespaces never share keys.
        this.prefsName = RESCUE_SDK_PREFIX + prefsNamespace;
    }

    /**
     * Looked up on every access rather than cached; Android hands back the same SharedPreferences
     * object for a given name within a process.
     */
    SharedPreferences getPreferences() {
        if (prefsName == null) {
            return PreferenceManager.getDefaultSharedPreferences(context);
        } else {
            return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        }
    }

    public boolean getBooleanPreference(String key, boolean defaultValue) {
        SharedPreferences sp = getPreferences();

        // If the key exists with a value of another type, the typed getter below throws
        // ClassCastException.
        if (!sp.contains(key)) {
            return defaultValue;
        }

        return sp.getBoolean(key, defaultValue);
    }

    public int getIntPreference(String key, int defaultValue) {
        SharedPreferences sp = getPreferences();

        if (!sp.contains(key)) {
            return defaultValue;
        }

        return sp.getInt(key, defaultValue);
    }

    public String getStringPreference(String key, String defaultValue) {
        SharedPreferences sp = getPreferences();

        if (!sp.contains(key)) {
            return defaultValue;
        }

        return sp.getString(key, defaultValue);
    }

    public void setBooleanPreference(String key, boolean value) {
        SharedPreferences sp = getPreferences();
        Editor ed = sp.edit();

        ed.putBoolean(key, value);
        // apply updates the in-memory map at once and writes to disk in the background, so a
        // following get already sees the new value.
        ed.apply();
    }

    public void setIntPreference(String key, int value) {
        SharedPreferences sp = getPreferences();
        Editor ed = sp.edit();

        ed.putInt(key, value);
        ed.apply();
    }

    public void setStringPreference(String key, String value) {
        SharedPreferences sp = getPreferences();
        Editor ed = sp.edit();

        ed.putString(key, value);
        ed.apply();
    }
}
