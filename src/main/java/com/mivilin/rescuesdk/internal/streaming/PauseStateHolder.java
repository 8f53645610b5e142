/*
 * Tracks whether streaming is paused from pause and resume events. It starts unpaused and changes
 * only once registered with an event dispatcher, which it does not do itself.
 */
package com.mivilin.rescuesdk.internal.streaming;

import com.mivilin.rescuesdk.api.eventbus.Subscribe;
import com.mivilin.rescuesdk.api.streaming.event.StreamingPausedEvent;
import com.mivilin.rescuesdk.api.streaming.event.StreamingResumedEvent;

public class PauseStateHolder {

    private boolean paused;

    @Subscribe
    public void onPaused(StreamingPausedEvent streamingPausedEvent) {
        paused = true;
    }

    @Subscribe
    public void onResumed(StreamingResumedEvent streamingResumedEvent) {
        paused = false;
    }

    public boolean isPaused() {
        return paused;
    }

}
