package com.mivilin.rescuesdk.test;

import com.mivilin.rescuesdk.api.event.Event;
import com.mivilin.rescuesdk.api.eventbus.EventDispatcher;
import com.mivilin.rescuesdk.internal.eventbus.otto.Bus;
import com.mivilin.rescuesdk.internal.eventbus.otto.ThreadEnforcer;

/**
 * EventDispatcher implementation backed by an Otto bus.
 */
public class SynchronusOttoEventBusAdapter implements EventDispatcher {

    private Bus bus;

    public SynchronusOttoEventBusAdapter() {
        // ThreadEnforcer.ANY performs no thread check, so add, remove and dispatch may be called
        // from any thread.
        bus = new Bus(ThreadEnforcer.ANY);
    }

    /**
     * Lets callers share an existing bus, with whatever thread rule it enforces.
     */
    public SynchronusOttoEventBusAdapter(Bus bus) {
        this.bus = bus;
    }

    /**
     * Dispatches an event to all registered listeners.
     *
     * @param event the event to post.
     */
    @Override
    public void dispatch(Event event) {
        // Subscribers run on the calling thread before post returns.
        bus.post(event);
    }

    /**
     * Add an event listener to the dispatcher.
     *
     * @param listener the listener to register.
     */
    @Override
    public void add(Object listener) {
        bus.register(listener);
    }

    /**
     * Remove an event listener from the dispatcher.
     *
     * @param listener the listener to unregister.
     */
    @Override
    public void remove(Object listener) {
        bus.unregister(listener);
    }
}
