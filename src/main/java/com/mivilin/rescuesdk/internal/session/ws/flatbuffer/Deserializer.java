/*
 * Turns a received byte buffer into a protocol Message.
 */
package com.mivilin.rescuesdk.internal.session.ws.flatbuffer;

import java.nio.ByteBuffer;

import rescueProtocol.Message;

public interface Deserializer {

    Message deserialize(ByteBuffer byteBuffer);

}
