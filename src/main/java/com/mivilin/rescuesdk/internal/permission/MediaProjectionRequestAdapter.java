package com.mivilin.rescuesdk.internal.permission;

import android.media.projection.MediaProjectionManager;

import com.google.inject.Inject;
import com.mivilin.rescuesdk.api.eventbus.EventDispatcher;
import com.mivilin.rescuesdk.api.eventbus.Subscribe;
import com.mivilin.rescuesdk.internal.streaming.mediaprojection.MediaProjectionRequestEvent;

/**
 * Turns MediaProjectionRequestEvent bus events into requests on the shared dialog queue.
 */
public class MediaProjectionRequestAdapter {

    private final DialogRequestQueue queue;

    private final EventDispatcher bus;

    private final MediaProjectionManager mediaProjectionManager;

    @Inject
    public MediaProjectionRequestAdapter(final DialogRequestQueue queue, final EventDispatcher bus,
                                         final MediaProjectionManager mediaProjectionManager) {
        this.queue = queue;
        this.bus = bus;
        this.mediaProjectionManager = mediaProjectionManager;
        // Subscribes in the constructor, so events are handled as soon as the instance exists.
        bus.add(this);
    }

    @Subscribe
    public void onMediaProjectionRequest(final MediaProjectionRequestEvent event) {
        // The queue is also the finish listener, so a finished request advances it.
        final MediaProjectionRequest request = new MediaProjectionRequest(bus, event.getCallback(), queue, mediaProjectionManager);
        queue.handleNowOrAddToQueue(request);
    }

}
