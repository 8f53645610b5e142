/*
 * Maps the steps of a view-only session to DisplayStreaming started, stopped, paused and resumed
 * events on the event bus, logging only the start.
 */
package com.mivilin.rescuesdk.internal.streaming;

import com.mivilin.rescuesdk.api.eventbus.EventDispatcher;
import com.mivilin.rescuesdk.api.streaming.StreamingClient;
import com.mivilin.rescuesdk.api.streaming.display.event.DisplayStreamingPausedEvent;
import com.mivilin.rescuesdk.api.streaming.display.event.DisplayStreamingResumedEvent;
import com.mivilin.rescuesdk.api.streaming.display.event.DisplayStreamingStartedEvent;
import com.mivilin.rescuesdk.api.streaming.display.event.DisplayStreamingStoppedEvent;
import com.mivilin.rescuesdk.internal.util.log.InternalLoggerFactory;

import org.slf4j.Logger;

public class RemoteDisplayViewEventStrategy implements RemoteViewEventStrategy {

    protected final Logger internalLogger = InternalLoggerFactory.getLogger(getClass());

    private final EventDispatcher bus;

    public RemoteDisplayViewEventStrategy(EventDispatcher bus) {
        this.bus = bus;
    }

    @Override
    public void dispatchStartedEvent(StreamingClient client) {
        // Only the started event carries the client; the other three events are built without
        // their argument.
        internalLogger.info("Remote view starts.");
        bus.dispatch(new DisplayStreamingStartedEvent(client));
    }

    @Override
    public void dispatchStoppedEvent(StreamingClient client) {
        // RemoteControlClientImpl calls this from the channel's disconnect listener, which is only
        // registered once the session has started.
        bus.dispatch(new DisplayStreamingStoppedEvent());
    }

    @Override
    public void dispatchPausedEvent(StreamingClient client) {
        // The client's pause calls this and then sends a paused packet; resume does the same with
        // a resumed packet.
        bus.dispatch(new DisplayStreamingPausedEvent());
    }

    @Override
    public void dispatchResumedEvent(StreamingClient client) {
        bus.dispatch(new DisplayStreamingResumedEvent());
    }
}
