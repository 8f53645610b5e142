/*
 * Carries the callback that receives the result of a media projection request dispatched on the
 * event bus: either a projection or a failure.
 */
package com.mivilin.rescuesdk.internal.streaming.mediaprojection;

import android.media.projection.MediaProjection;

/**
 * The event is used to get a {@link MediaProjection} object.
 *
 */

public class MediaProjectionRequestEvent extends MediaProjectionEvent {
    private final Callback callback;

    public MediaProjectionRequestEvent(Callback callback) {
        this.callback = callback;
    }

    public Callback getCallback() {
        return callback;
    }

    public interface Callback {
        void onSuccess(MediaProjection projection);

        void onFailure();
    }
}
