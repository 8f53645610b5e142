package com.mivilin.rescuesdk.internal.permission;

import android.app.Activity;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;

import com.mivilin.rescuesdk.api.eventbus.EventDispatcher;
import com.mivilin.rescuesdk.api.eventbus.Subscribe;
import com.mivilin.rescuesdk.internal.permission.event.ActivityCreatedEvent;
import com.mivilin.rescuesdk.internal.permission.event.ActivityNeededEvent;
import com.mivilin.rescuesdk.internal.permission.event.ActivityResultEvent;
import com.mivilin.rescuesdk.internal.streaming.display.event.TelemetryEvent;
import com.mivilin.rescuesdk.internal.streaming.mediaprojection.MediaProjectionRequestEvent;

public class MediaProjectionRequest implements DialogRequest {

    /**
     * Masked to 0..65535 so it fits the 16-bit request code limit. For example, a hash of
     * 0x12345678 gives 0x5678.
     */
    public static final int REQUEST_CODE = ActivityNeededEvent.class.hashCode() & 0xFFFF;

    /**
     * Static, so it is shared by all instances and kept after the first grant. Later requests
     * replay it instead of prompting again.
     */
    private static ActivityResultEvent mediaProjectionGrantedEvent;

    private final FinishedListener finishedListener;

    private final EventDispatcher bus;

    private final MediaProjectionRequestEvent.Callback callback;

    private final MediaProjectionManager mediaProjectionManager;

    public MediaProjectionRequest(final EventDispatcher bus,
                                  final MediaProjectionRequestEvent.Callback callback,
                                  final FinishedListener finishedListener,
                                  final MediaProjectionManager mediaProjectionManager) {
        this.bus = bus;
        this.callback = callback;
        this.finishedListener = finishedListener;
        this.mediaProjectionManager = mediaProjectionManager;
    }

    @Override
    public void start() {
        // Subscribe before dispatching so the resulting ActivityCreatedEvent reaches this request.
        bus.add(this);
        bus.dispatch(new ActivityNeededEvent(REQUEST_CODE));
    }

    @Override
    public boolean handleIfNoUiNeeded() {
        // Always needs the system dialog, so it is never completed on the spot.
        return false;
    }

    @Override
    public boolean isMatching(final DialogRequest other) {
        // All projection requests match, so requests arriving together share one group and one
        // prompt.
        return other instanceof MediaProjectionRequest;
    }

    @Subscribe
   public void onIntentReceived(final ActivityCreatedEvent event) {
        // Sent for every ActivityCreatedEvent received, including ones for other request codes.
        bus.dispatch(new TelemetryEvent("MediaProjectionRequested"));
        if (mediaProjectionGrantedEvent == null) {
            // Ignore activities started for other requests.
            if (event.getIntent().getIntExtra("ARG_REQUESTCODE", -1) != REQUEST_CODE) {
                return;
            }
            final Intent projectionIntent = mediaProjectionManager.createScreenCaptureIntent();
            // The result comes back as an ActivityResultEvent handled below.
            event.getActivity().startActivityForResult(projectionIntent, REQUEST_CODE);
        } else {
            // Something was already approved by the user, fake the approval here
            onActivityResult(mediaProjectionGrantedEvent);
        }
    }

    @Subscribe
    public void onActivityResult(final ActivityResultEvent event) {
        // Only results carrying REQUEST_CODE.
        if (REQUEST_CODE != event.getRequestCode()) {
            return;
        }
        // Unsubscribe before the callbacks so later events no longer reach a finished request.
        bus.remove(this);
        if (event.getResultCode() == Activity.RESULT_OK) {
            bus.dispatch(new TelemetryEvent("MediaProjectionRequestGranted"));
            // Cached, so later requests reuse this result data without a prompt.
            mediaProjectionGrantedEvent = event;
            final MediaProjection mediaProjection = mediaProjectionManager.getMediaProjection(event.getResultCode(), event.getData());

            callback.onSuccess(mediaProjection);
        } else {
            bus.dispatch(new TelemetryEvent("MediaProjectionRequestDenied"));
            callback.onFailure();
        }

        // Notified last, after the callback. This removes the group and starts the next one.
        finishedListener.onRequestFinished(this);
    }

}
