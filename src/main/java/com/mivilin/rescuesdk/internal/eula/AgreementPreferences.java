/*
 * Stores agreement state as boolean preferences in one named store. Each custom terms identifier
 * gets its own key, while the EULA flag is keyed by the app name given at construction.
 */
package com.mivilin.rescuesdk.internal.eula;

import android.content.Context;

import com.mivilin.rescuesdk.internal.util.RescuePreferences;

public class AgreementPreferences extends RescuePreferences{

    private static final String PREFS_NAME = "EULA_PREFS";
    private String appName;

    public AgreementPreferences(Context context, String appName) {
        super(context, PREFS_NAME);
        this.appName = appName;
    }

    public void tosAcceptedForIdentifier(String identifier){
        setBooleanPreference(identifier, true);
    }

    public void tosDeclinedForIdentifier(String identifier){
        setBooleanPreference(identifier, false);
    }

    /**
     * A key that was never written reads as false, so unknown terms count as not accepted.
     */
    public boolean isTosAcceptedForIdentifier(String identifier){
        return getBooleanPreference(identifier, false);
    }

    public void lmiEulaAccepted() {
        setBooleanPreference(appName, true);
    }

    public boolean isEulaAccepted() {
        return getBooleanPreference(appName, false);
    }
}
