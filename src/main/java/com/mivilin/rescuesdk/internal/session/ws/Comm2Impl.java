/*
 * Sends and receives protocol messages over one WebSocket adapter. The MessageFactory wraps each
 * outgoing payload with the Acker's current sequence id, then the message is serialized and sent.
 * Incoming bytes are deserialized, passed to the Acker, then visited by every registered handler.
 * The constructor creates the Acker with this object and registers this object as the adapter's
 * data listener.
 */
package com.mivilin.rescuesdk.internal.session.ws;

import com.annimon.stream.Stream;
import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.mivilin.rescuesdk.internal.session.ws.adapter.WebSocketAdapter;
import com.mivilin.rescuesdk.internal.session.ws.flatbuffer.Deserializer;
import com.mivilin.rescuesdk.internal.session.ws.flatbuffer.Serializer;

import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import rescueProtocol.Message;
import rescueProtocol.Payload;

public class Comm2Impl implements Comm2 {

    private final WebSocketAdapter webSocketAdapter;
    private final Serializer serializer;
    private final Deserializer deserializer;
    private final MessageFactory messageFactory;
    private final Set<Payload.Visitor> handlers;
    private final Set<MessageSendingListener> messageSendingListeners;
    private final Acker acker;

    @Inject
    public Comm2Impl(Acker.Factory ackerFactory,
                     Serializer serializer,
                     Deserializer deserializer,
                     MessageFactory messageFactory,
                     @Assisted WebSocketAdapter webSocketAdapter) {

        this.webSocketAdapter = webSocketAdapter;
        this.acker = ackerFactory.create(this);
        this.serializer = serializer;
        this.deserializer = deserializer;
        this.messageFactory = messageFactory;
        // Concurrent set, so handlers may be added or removed while onData iterates over it.
        this.handlers = Collections.newSetFromMap(new ConcurrentHashMap<Payload.Visitor, Boolean>());
        this.messageSendingListeners = new HashSet<>();
        webSocketAdapter.setDataListener(this);
    }

    @Override
    public Set<Payload.Visitor> handlers() {
        return handlers;
    }

    @Override
    public void sendMessage(Payload payload) {
        // While the adapter is closed, the payload is dropped silently and the sequence id does
        // not advance.
        if (webSocketAdapter.isOpen()) {
            final long sequenceId = acker.currentSequenceId();
            final Message message = messageFactory.create(sequenceId, payload);
            final byte[] data = serializer.serialize(message);
            // Must run after the id is read, because it increments the sequence so that the next
            // message gets the next id.
            acker.onMessageSent(message);
            webSocketAdapter.send(data);
            Stream.of(messageSendingListeners).forEach(MessageSendingListener::afterMessageSent);
            log("sent", message);
        }
    }

    @Override
    public Set<MessageSendingListener> messageSendingListeners() {
        return messageSendingListeners;
    }

    @Override
    public void stopListening() {
        // Only dispatch stops; onData still deserializes and acks incoming messages.
        handlers.clear();
    }

    @Override
    public void onData(ByteBuffer data) {
        Message message = deserializer.deserialize(data);
        log("received", message);
        // The Acker sees each message first, so a message is acknowledged even when no handlers
        // are registered.
        acker.onMessageReceived(message);
        for (Payload.Visitor handler : handlers)
            message.acceptPayloadVisitor(handler);
    }

    private static void log(String what, Message message) {
    }
}
