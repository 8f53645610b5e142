/*
 * Maps the steps of a remote control session to RemoteDisplayControl started, stopped, paused and
 * resumed events on the event bus, logging only the start.
 */
package com.mivilin.rescuesdk.internal.streaming;

import com.mivilin.rescuesdk.api.eventbus.EventDispatcher;
import com.mivilin.rescuesdk.api.streaming.StreamingClient;
import com.mivilin.rescuesdk.api.streaming.display.event.RemoteDisplayControlPausedEvent;
import com.mivilin.rescuesdk.api.streaming.display.event.RemoteDisplayControlResumedEvent;
import com.mivilin.rescuesdk.api.streaming.display.event.RemoteDisplayControlStartedEvent;
import com.mivilin.rescuesdk.api.streaming.display.event.RemoteDisplayControlStoppedEvent;
import com.mivilin.rescuesdk.internal.util.log.InternalLoggerFactory;

import org.slf4j.Logger;

public class RemoteDisplayControlEventStrategy implements RemoteViewEventStrategy {

    protected final Logger internalLogger = InternalLoggerFactory.getLogger(getClass());

    private final EventDispatcher bus;

    public RemoteDisplayControlEventStrategy(EventDispatcher bus) {
        this.bus = bus;
    }

    @Override
    public void dispatchStartedEvent(StreamingClient client) {
        // Only the started event carries the client; the other three events are built without
        // their argument.
        internalLogger.info("Remote control starts.");
        bus.dispatch(new RemoteDisplayControlStartedEvent(client));
    }

    @Override
    public void dispatchStoppedEvent(StreamingClient client) {
        // RemoteControlClientImpl calls this from the channel's disconnect listener, which is only
        // registered once the session has started.
        bus.dispatch(new RemoteDisplayControlStoppedEvent());
    }

    @Override
    public void dispatchPausedEvent(StreamingClient client) {
        // The client's pause calls this and then sends a paused packet to the remote side; resume
        // does the same with a resumed packet.
        bus.dispatch(new RemoteDisplayControlPausedEvent());
    }

    @Override
    public void dispatchResumedEvent(StreamingClient client) {
        bus.dispatch(new RemoteDisplayControlResumedEvent());
    }
}
