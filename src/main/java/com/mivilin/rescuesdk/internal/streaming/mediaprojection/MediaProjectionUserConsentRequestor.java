/*
 * Turns a permission request into a media projection request event on the event bus. A successful
 * reply passes the projection to the screen-capture callback and then reports the grant, while a
 * failure reports a denial. View and control permission both go through the same request.
 */
package com.mivilin.rescuesdk.internal.streaming.mediaprojection;

import android.media.projection.MediaProjection;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.mivilin.rescuesdk.api.eventbus.EventDispatcher;
import com.mivilin.rescuesdk.internal.streaming.RcPermissionRequestor;

/**
 * Requests a {@link MediaProjection}, which is required to capture the screen.
 */
public class MediaProjectionUserConsentRequestor implements RcPermissionRequestor {

    private final EventDispatcher bus;
    private final ScreenCaptureIntentCallback screenCaptureIntentCallback;

    @Inject
    public MediaProjectionUserConsentRequestor(EventDispatcher bus,
                                               @Assisted
                                               ScreenCaptureIntentCallback screenCaptureIntentCallback) {
        this.bus = bus;
        this.screenCaptureIntentCallback = screenCaptureIntentCallback;
    }

    @Override
    public void askPermissionForView(final Callback callback) {
        MediaProjectionRequestEvent event = new MediaProjectionRequestEvent(new MediaProjectionRequestEvent.Callback() {
            @Override
            public void onSuccess(MediaProjection projection) {
                // The projection is passed on before onGranted, so capture is already set up when
                // the caller learns of the grant.
                screenCaptureIntentCallback.onMediaProjectionCreated(projection);
                callback.onGranted();
            }

            @Override
            public void onFailure() {
                callback.onDenied();
            }
        });
        bus.dispatch(event);
    }

    @Override
    public void askPermissionForControl(final Callback callback) {
        // A control request dispatches the same projection event, so a single grant covers both
        // view and control.
        askPermissionForView(callback);
    }

    /**
     * Built by the assisted-inject module: the callback is the assisted argument and the event bus
     * is injected.
     */
    public interface Factory {
        MediaProjectionUserConsentRequestor create(ScreenCaptureIntentCallback screenCaptureIntentCallback);
    }

    public interface ScreenCaptureIntentCallback {
        void onMediaProjectionCreated(MediaProjection projection);
    }
}
