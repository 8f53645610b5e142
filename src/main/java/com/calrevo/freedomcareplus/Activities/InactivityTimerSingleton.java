/*
 * Keeps one shared instance, created on first use, that holds a Handler. If restartTimer is not
 * called again within 600000 ms, the handler relaunches the app's launch activity with the
 * app_timed_out extra, clearing the activities above it. restartTimer removes any pending timeout
 * before posting a new one, so one timeout is queued at a time, and stopTimer cancels it. The
 * timerActive flag tracks these calls but is not cleared when the timeout fires.
 */
package com.calrevo.freedomcareplus.Activities;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.calrevo.freedomcareplus.Applications.MyApplication;

public class InactivityTimerSingleton  {

    private static final String TAG = "InactivityTimerSingle";

    private static InactivityTimerSingleton mInstance = null;

    public static final long INACTIVITY_LIMIT_IN_MS = 600000; // 10 minutes
    private static Class<?> loginClass = null;

    private Handler handler;
    private boolean timerActive;

    private Runnable timeoutHandler = new Runnable() {
        public void run() {

            // TIME OUT
            Context context = MyApplication.getContext();

            Intent i = context.getPackageManager()
                    .getLaunchIntentForPackage(context.getPackageName());
            i.putExtra("app_timed_out", true);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        }
    };

    private InactivityTimerSingleton() {
        // A Handler created with no arguments binds to the looper of the creating thread, so the
        // first getInstance call must happen on a thread that has one.
        handler = new Handler();
    }

    public static InactivityTimerSingleton getInstance() {
        if (mInstance  == null) {
            mInstance  = new InactivityTimerSingleton();
        }
        return mInstance;
    }

    public void stopTimer() {
        handler.removeCallbacks(timeoutHandler);
        timerActive = false;
    }

    public boolean timerIsActive() {
        return timerActive;
    }

    public void restartTimer() {
        // Removing first ensures a restart replaces the pending timeout instead of adding a second
        // one.
        handler.removeCallbacks(timeoutHandler);
        handler.postDelayed(timeoutHandler, INACTIVITY_LIMIT_IN_MS);
        timerActive = true;
    }

}
