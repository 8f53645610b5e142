/*
 * Wraps a payload and sequence id into a protocol Message.
 */
package com.mivilin.rescuesdk.internal.session.ws;

import rescueProtocol.Message;
import rescueProtocol.Payload;

public interface MessageFactory {
    Message create(long sequenceId, Payload payload);
}
