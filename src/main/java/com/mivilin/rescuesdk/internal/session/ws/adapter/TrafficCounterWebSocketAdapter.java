/*
 * Decorates a WebSocketAdapter to count bytes. send adds each outgoing array's length, and a
 * wrapping data listener adds each incoming buffer's capacity before passing the buffer on. Open
 * and close go straight to the wrapped adapter, and getTrafficStats snapshots both totals.
 */
package com.mivilin.rescuesdk.internal.session.ws.adapter;

import com.mivilin.rescuesdk.internal.comm.TrafficCounter;
import com.mivilin.rescuesdk.internal.session.RescueTrafficStats;

public class TrafficCounterWebSocketAdapter extends WebSocketAdapterDecorator
    implements WebSocketAdapter, TrafficCounter {

    public interface Factory {
        TrafficCounterWebSocketAdapter create();
    }

    private long sent;
    private long received;

    public TrafficCounterWebSocketAdapter(WebSocketAdapter delegate) {
        super(delegate);
    }

    @Override
    public void setDataListener(final DataListener dataListener) {
        // Only listeners set through this decorator are counted; a listener set directly on the
        // wrapped adapter bypasses the count.
        target.setDataListener(buffer -> {
            received += buffer.capacity();
            dataListener.onData(buffer);
        });
    }

    @Override
    public boolean isOpen() {
        return target.isOpen();
    }

    @Override
    public void send(byte[] data) {
        sent += data.length;
        target.send(data);
    }

    @Override
    public RescueTrafficStats getTrafficStats() {
        return new RescueTrafficStats(sent, received);
    }

    @Override
    public boolean isClosed() {
        return !isOpen();
    }

}
