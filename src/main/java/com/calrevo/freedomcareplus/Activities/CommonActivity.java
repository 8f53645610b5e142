/*
 * Base activity that restarts a shared inactivity timer when created and on every user
 * interaction, and reports the current screen to Firebase Analytics on each resume. Subclasses set
 * classResourceID and screenNameID before calling super.onCreate, because onCreate resolves TAG
 * and screenName from those ids only once.
 */
package com.calrevo.freedomcareplus.Activities;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/*
  Other activities should extend this
 */

public class CommonActivity extends Activity {

    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Zero means unset: TAG falls back to the class name and screenName falls back to TAG.
     */
    protected int classResourceID = 0;
    protected int screenNameID = 0;

    protected String TAG = "";
    protected String screenName;

    @Override
    protected void onResume() {
        super.onResume();

        // mFirebaseAnalytics is set in onCreate, which always runs before onResume.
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
