/*
 * AppCompat-based activity with the same behavior as CommonActivity. onCreate restarts the
 * inactivity timer and resolves TAG from classResourceID (else the class name) and screenName from
 * screenNameID (else TAG). onResume reports that screen to Firebase Analytics, and each user
 * interaction restarts the timer.
 */
package com.calrevo.freedomcareplus.Activities;

import android.content.res.Resources;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;

public class CommonAndroidxActivity extends AppCompatActivity {

    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Subclasses must assign these before super.onCreate, since they are read only there; 0
     * selects the fallback.
     */
    protected int classResourceID = 0;
    protected int screenNameID = 0;

    protected String TAG = "";
    protected String screenName;

    @Override
    protected void onResume() {
        super.onResume();

        // Safe to call here because onCreate, which creates mFirebaseAnalytics, always precedes
        // onResume.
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
