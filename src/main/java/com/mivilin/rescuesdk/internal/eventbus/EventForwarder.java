package com.mivilin.rescuesdk.internal.eventbus;

import com.mivilin.rescuesdk.api.event.Event;
import com.mivilin.rescuesdk.api.eventbus.EventDispatcher;
import com.mivilin.rescuesdk.api.eventbus.Subscribe;

/**
 * EventForwarder is an internal class. It forwards events from the internal event bus, to the exposed
 * api bus.
 */
public class EventForwarder {

    private final EventDispatcher target;

    public EventForwarder(EventDispatcher target) {
        this.target = target;
    }

    /**
     * Forwards every Event without filtering, unlike ApiEventForwarder, which holds back
     * internal-package events.
     */
    @Subscribe
    public void onEvent(Event event) {
        target.dispatch(event);
    }
}
