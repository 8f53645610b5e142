package com.mivilin.rescuesdk.internal.session.ws.flatbuffer;

import rescueProtocol.Message;

/**
 * Serializer implementation, which use flatbuffer protocol
 */
public class SerializerImpl implements Serializer {

    @Override
    public byte[] serialize(Message message) {
        // Requires an array-backed buffer, since array() throws otherwise. It returns the backing
        // array itself.
        return message.getByteBuffer().array();
    }
}
