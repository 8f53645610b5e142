/*
 * Event asking for an activity to be shown for a given request code; populateIntent writes that
 * code under "ARG_REQUESTCODE", the same key the request classes read back from
 * ActivityCreatedEvent.
 */
package com.mivilin.rescuesdk.internal.permission.event;

import android.content.Intent;

import com.mivilin.rescuesdk.api.event.Event;

public class ActivityNeededEvent extends Event {

    public static final String ARG_REQUESTCODE = "ARG_REQUESTCODE";

    private final int requestCode;

    public ActivityNeededEvent(int requestCode) {
        this.requestCode = requestCode;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public void populateIntent(Intent intent) {
        intent.putExtra(ARG_REQUESTCODE, requestCode);
    }
}
