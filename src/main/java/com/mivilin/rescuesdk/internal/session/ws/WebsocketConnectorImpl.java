/*
 * Creates one websocket adapter per connect call and turns its callbacks into listener events. A
 * successful open hands each listener a new Comm2 built on the adapter. A failure is reported as
 * lost or as failed, depending on whether the socket had opened. Disconnecting clears the
 * listeners, closes the adapter and dispatches the disconnected notice.
 */
package com.mivilin.rescuesdk.internal.session.ws;

import com.annimon.stream.Stream;
import com.google.inject.Inject;
import com.mivilin.rescuesdk.internal.comm.AbstractDisconnectable;
import com.mivilin.rescuesdk.internal.comm.TrafficCounter;
import com.mivilin.rescuesdk.internal.session.ws.adapter.TrafficCounterWebSocketAdapter;
import com.mivilin.rescuesdk.internal.session.ws.adapter.WebSocketAdapter;
import com.mivilin.rescuesdk.internal.session.ws.adapter.WebSocketAdapterListener;
import com.mivilin.rescuesdk.internal.util.NoOp;

import java.util.HashSet;
import java.util.Set;

public class WebsocketConnectorImpl extends AbstractDisconnectable implements WebsocketConnector {

    private final Set<WebsocketConnector.Listener> listeners = new HashSet<>();
    /**
     * Set on open and cleared on any failure or disconnect. An error after an open therefore
     * counts as a lost connection, and an error before one counts as a failed connection.
     */
    private boolean connected = false;
    /**
     * Gives getTrafficCounter and close an object to work on before the first connect.
     */
    private TrafficCounterWebSocketAdapter websocket = new TrafficCounterWebSocketAdapter(NoOp.forClass(WebSocketAdapter.class));
    private final TrafficCounterWebSocketAdapter.Factory websocketFactory;
    private final Comm2.Factory comm2Factory;

    @Inject
    public WebsocketConnectorImpl(final TrafficCounterWebSocketAdapter.Factory websocketFactory, final Comm2.Factory comm2Factory) {
        this.websocketFactory = websocketFactory;
        this.comm2Factory = comm2Factory;
    }

    @Override
    public void connect(final String webSocketUrl) {
        // The adapter is replaced on every connect, so getTrafficCounter returns whichever socket
        // was opened last.
        websocket = websocketFactory.create();
        websocket.open(webSocketUrl, new WebSocketAdapterListener() {
            @Override
            public void onOpened(final WebSocketAdapter adapter) {
                notifyConnected();
                connected = true;
            }

            @Override
            public void onFailure(final Throwable ex) {
                if (connected) {
                    notifyConnectionLost(ex);
                } else {
                    notifyConnectionFailed(ex);
                }
                connected = false;
            }
        });
    }

    @Override
    protected void requestDisconnect() {
        // Listeners are cleared before close, so any failure raised while closing reaches none of
        // them.
        connected = false;
        removeListeners();
        websocket.close();
        dispatchDisconnected();
    }

    private void removeListeners() {
        listeners.clear();
    }

    private void notifyConnectionFailed(final Throwable ex) {
        Stream.of(listeners).forEach(l -> l.onConnectionFailed(ex));
    }

    private void notifyConnected() {
        // Each listener receives its own Comm2 from the factory, and all of them wrap the same
        // adapter.
        Stream.of(listeners).forEach(l -> l.onConnected(comm2Factory.create(websocket)));
    }

    private void notifyConnectionLost(final Throwable ex) {
        Stream.of(listeners).forEach(l -> l.onConnectionLost(ex));
    }

    @Override
    public void addListener(final WebsocketConnector.Listener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(final WebsocketConnector.Listener listener) {
        listeners.remove(listener);
    }

    @Override
    public TrafficCounter getTrafficCounter() {
        return websocket;
    }

}
