package com.mivilin.rescuesdk.internal.chat;

import com.mivilin.rescuesdk.internal.chat.messages.ProtocolMessage;

/**
 * Parses one chat protocol message from its text.
 */
public interface ProtocolMessageParser<T extends ProtocolMessage> {

    /**
     * Returns null when the text is not a message of this type.
     */
    T parse(String line);
}
