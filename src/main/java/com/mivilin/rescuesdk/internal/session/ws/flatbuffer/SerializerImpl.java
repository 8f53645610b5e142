package com.mivilin.rescuesdk.internal.session.ws.flatbuffer;

import java.nio.ByteBuffer;
import java.util.Arrays;

import rescueProtocol.Message;

/**
 * Serializer implementation, which use flatbuffer protocol
 */
public class SerializerImpl implements Serializer {

    @Override
    public byte[] serialize(Message message) {
        // Requires an array-backed buffer, since array() throws otherwise. It returns a copy of
        // the bytes between the buffer's position and limit.
        ByteBuffer buffer = message.getByteBuffer();
        return Arrays.copyOfRange(buffer.array(), buffer.arrayOffset() + buffer.position(),
                buffer.arrayOffset() + buffer.limit());
    }
}
