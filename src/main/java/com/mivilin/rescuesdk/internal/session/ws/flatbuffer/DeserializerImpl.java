/*
 * Reads the FlatBuffers root Message in place from the given buffer, so the result stays backed by
 * that buffer's bytes.
 */
package com.mivilin.rescuesdk.internal.session.ws.flatbuffer;

import java.nio.ByteBuffer;

import rescueProtocol.Message;

/**
 * Deserializer implementation, which use flatbuffer protocol
 */
public class DeserializerImpl implements Deserializer {
    @Override
    public Message deserialize(ByteBuffer byteBuffer) {
        return Message.getRootAsMessage(byteBuffer);
    }
}
