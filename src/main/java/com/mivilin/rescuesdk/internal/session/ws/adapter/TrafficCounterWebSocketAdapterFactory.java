/*
 * Wraps each new adapter from the injected plain factory in a traffic counter, so every call
 * yields a fresh adapter whose counts start at zero.
 */
package com.mivilin.rescuesdk.internal.session.ws.adapter;

import com.google.inject.Inject;

public class TrafficCounterWebSocketAdapterFactory implements TrafficCounterWebSocketAdapter.Factory {

    private final WebSocketAdapter.Factory factory;

    @Inject
    public TrafficCounterWebSocketAdapterFactory(WebSocketAdapter.Factory factory) {
        this.factory = factory;
    }
    @Override
    public TrafficCounterWebSocketAdapter create() {
        return new TrafficCounterWebSocketAdapter(factory.create());
    }
}
