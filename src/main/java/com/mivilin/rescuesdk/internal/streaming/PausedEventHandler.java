/*
 * Returns true for remote mouse and keyboard packets while streaming is paused, without acting on
 * them. The constructor subscribes the handler to the dispatcher, so pause and resume events
 * toggle isEnabled.
 */
package com.mivilin.rescuesdk.internal.streaming;

import com.mivilin.rescuesdk.api.eventbus.EventDispatcher;
import com.mivilin.rescuesdk.api.eventbus.Subscribe;
import com.mivilin.rescuesdk.api.streaming.event.StreamingPausedEvent;
import com.mivilin.rescuesdk.api.streaming.event.StreamingResumedEvent;
import com.mivilin.rescuesdk.internal.streaming.comm.RcPacketHandler;
import com.mivilin.rescuesdk.internal.streaming.comm.rc.packets.KeyboardPacket;
import com.mivilin.rescuesdk.internal.streaming.comm.rc.packets.MousePacket;
import com.mivilin.rescuesdk.internal.streaming.comm.rc.packets.Packet;

/**
 * Event handlers for paused state.
 */
public class PausedEventHandler implements RcPacketHandler {

    /**
     * Starts false, so nothing is intercepted until a pause event arrives.
     */
    private boolean isEnabled = false;

    public PausedEventHandler(EventDispatcher eventDispatcher) {
        eventDispatcher.add(this);
    }

    @Subscribe
    public void enable(StreamingPausedEvent pauseEvent) {
        this.isEnabled = true;
    }

    @Subscribe
    public void disable(StreamingResumedEvent resumeEvent) {
        this.isEnabled = false;
    }

    @Override
    public boolean handleRcPacket(Packet packet) {
        if (!isEnabled) {
            return false;
        }

        if (packet instanceof MousePacket) {
            return true;
        }

        if (packet instanceof KeyboardPacket) {
            return true;
        }
        // Other packet types return false, and so does every packet when streaming is not paused.
        return false;

    }
}
