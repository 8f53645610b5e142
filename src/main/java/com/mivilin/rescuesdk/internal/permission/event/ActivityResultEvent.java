package com.mivilin.rescuesdk.internal.permission.event;

import android.content.Intent;

import com.mivilin.rescuesdk.api.event.Event;

/**
 * Result of an activity started for a request, as the activity received it.
 */
public class ActivityResultEvent extends Event {
    private final int requestCode;
    private final int resultCode;
    private final Intent data;

    public ActivityResultEvent(int requestCode, int resultCode, Intent data) {
        this.requestCode = requestCode;
        this.resultCode = resultCode;
        this.data = data;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public int getResultCode() {
        return resultCode;
    }

    public Intent getData() {
        return data;
    }
}
