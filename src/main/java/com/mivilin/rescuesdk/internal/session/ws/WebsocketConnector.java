/*
 * Opens a websocket at a given URL and reports the result to registered listeners; disconnect
 * handling comes from Disconnectable, and the traffic counter belongs to the current socket.
 */
package com.mivilin.rescuesdk.internal.session.ws;

import com.mivilin.rescuesdk.internal.comm.Disconnectable;
import com.mivilin.rescuesdk.internal.comm.TrafficCounter;

public interface WebsocketConnector extends Disconnectable {

    void connect(String webSocketUrl);

    void addListener(final Listener listener);

    void removeListener(final Listener listener);

    TrafficCounter getTrafficCounter();

    interface Listener {

        void onConnected(Comm2 comm2);

        void onConnectionFailed(final Throwable ex);

        void onConnectionLost(final Throwable ex);
    }
}
