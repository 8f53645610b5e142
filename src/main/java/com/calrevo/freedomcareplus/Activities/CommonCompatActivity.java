/*
 * Another AppCompat base activity with the same lifecycle hooks. Creation and every user
 * interaction restart the inactivity timer, and each resume sends screenName and TAG to Firebase
 * Analytics. Both names are resolved in onCreate from resource ids that subclasses set beforehand.
 */
package com.calrevo.freedomcareplus.Activities;

import android.content.res.Resources;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;

public class CommonCompatActivity extends AppCompatActivity {

    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * A value of 0 leaves TAG as the class name and screenName equal to TAG.
     */
    protected int classResourceID = 0;
    protected int screenNameID = 0;

    protected String TAG = "";
    protected String screenName;

    @Override
    protected void onResume() {
        super.onResume();

        mFirebaseAnalytics.setCurrentScreen(this, screenName, TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Opening any screen counts as activity, the same as a user interaction.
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
