/*
 * Event carrying a newly created activity together with the Intent it was started with;
 * subscribers read the ARG_REQUESTCODE extra from that Intent to decide whether the activity is
 * theirs.
 */
package com.mivilin.rescuesdk.internal.permission.event;

import android.app.Activity;
import android.content.Intent;

import com.mivilin.rescuesdk.api.event.Event;

public class ActivityCreatedEvent extends Event {

    private final Activity activity;
    private final Intent intent;

    public ActivityCreatedEvent(Activity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    public Activity getActivity() {
        return activity;
    }

    public Intent getIntent() {
        return intent;
    }
}
