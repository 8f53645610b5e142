package com.mivilin.rescuesdk.internal.chat.messages;

/**
 * Marks messages sent as a header with a length followed by a body. MessageProcessor registers a
 * reader for the header classes nested in each of them.
 */
public interface LongProtocolMessage extends ProtocolMessage {
}
