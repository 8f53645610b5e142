/*
 * Implements EventDispatcher over a Bus by posting every dispatch, register and unregister as a
 * task to a Handler on the main looper. All bus work therefore runs on the main thread, in the
 * order the calls were queued.
 */
package com.mivilin.rescuesdk.internal.eventbus;

import android.os.Handler;
import android.os.Looper;

import com.mivilin.rescuesdk.api.event.Event;
import com.mivilin.rescuesdk.api.eventbus.EventDispatcher;
import com.mivilin.rescuesdk.internal.eventbus.otto.Bus;

/**
 * As producers and subscribers can be registered on different threads, while producers already
 * dispatching, dispatching helped by a handler to execute only on one thread.
 */
public class OttoEventBusAdapter implements EventDispatcher {

    private Handler handler;
    private Bus bus;

    public OttoEventBusAdapter(Bus bus) {
        // The Handler is bound to the main looper whatever thread constructs the adapter, so every
        // call returns at once and takes effect later.
        handler = new Handler(Looper.getMainLooper());
        this.bus = bus;
    }

    public OttoEventBusAdapter(String identifier) {
        this(new Bus(identifier));
    }

    @Override
    public void dispatch(Event event) {
        postOnUiThread(event);
    }

    private void postOnUiThread(final Object event) {
        // Tasks queue in order, so an event dispatched from the same thread right after add still
        // reaches the new subscriber.
        handler.post(() -> bus.post(event));
    }

    @Override
    public void add(Object subscriber) {
        addOnUiThread(subscriber);
    }

    private void addOnUiThread(final Object subscriber) {
        handler.post(() -> bus.register(subscriber));
    }

    @Override
    public void remove(Object subscriber) {
        removeOnUiThread(subscriber);
    }

    private void removeOnUiThread(final Object subscriber) {
        handler.post(() -> bus.unregister(subscriber));
    }
}
