/*
 * Base for ComponentActivity screens. It restarts the shared inactivity timer on creation and on
 * user interaction, and logs the current screen to Firebase Analytics whenever the screen resumes.
 */
package com.calrevo.freedomcareplus.Activities;

import android.content.res.Resources;
import android.os.Bundle;

import androidx.activity.ComponentActivity;

import com.google.firebase.analytics.FirebaseAnalytics;

public class CommonComponentActivity extends ComponentActivity {

    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Read once in onCreate: a positive id is looked up as a string, and 0 falls back to the class
     * name for TAG and to TAG for screenName.
     */
    protected int classResourceID = 0;
    protected int screenNameID = 0;

    protected String TAG = "";
    protected String screenName;

    @Override
    protected void onResume() {
        super.onResume();

        // Uses the names resolved in onCreate, so a subclass changing the ids later has no effect.
        mFirebaseAnalytics.setCurrentScreen(this, screenName, TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        InactivityTimerSingleton.getInstance().restartTimer();

        Resources resources = getResources();
        if (classResourceID > 0)
            TAG = resources.getString(classResourceID);
        else
            TAG = getClass().getName();

        if (screenNameID > 0)
            screenName = resources.getString(screenNameID);
        else
            screenName = TAG;

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

    }

    @Override
    public void onUserInteraction() {
        InactivityTimerSingleton.getInstance().restartTimer();

    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
