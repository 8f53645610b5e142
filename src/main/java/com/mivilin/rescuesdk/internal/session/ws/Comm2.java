/*
 * Connection over a WebSocket adapter that sends payloads, receives data as a DataListener, and
 * fans received payloads out to registered visitors.
 */
package com.mivilin.rescuesdk.internal.session.ws;

import com.mivilin.rescuesdk.internal.session.ws.adapter.DataListener;
import com.mivilin.rescuesdk.internal.session.ws.adapter.WebSocketAdapter;

import java.util.Set;

import rescueProtocol.Payload;

public interface Comm2 extends DataListener {

    void sendMessage(Payload payload);

    void stopListening();

    Set<Payload.Visitor> handlers();

    Set<MessageSendingListener> messageSendingListeners();

    interface Factory {
        Comm2 create(WebSocketAdapter webSocketAdapter);
    }

}
