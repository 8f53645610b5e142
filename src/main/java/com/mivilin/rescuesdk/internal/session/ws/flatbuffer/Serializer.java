/*
 * Turns a protocol Message into bytes ready for sending.
 */
package com.mivilin.rescuesdk.internal.session.ws.flatbuffer;

import rescueProtocol.Message;

public interface Serializer {

    byte[] serialize(Message message);
}
