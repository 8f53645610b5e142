package com.mivilin.rescuesdk.internal.chat.messages;

import com.mivilin.rescuesdk.internal.chat.ProtocolMessageParser;

/**
 * Helper class to create ProtocolMessageParsers with minimal effort
 *
 * @param <T> the parsed message type
 */
abstract class BaseProtocolMessageParser<T extends ProtocolMessage> implements ProtocolMessageParser<T> {
    protected abstract T newInstance(String line);

    protected abstract boolean isThisType(String line);

    /**
     * A null result means the line is not of this type. newInstance runs only after isThisType has
     * accepted the line.
     */
    @Override
    public final T parse(String line) {
        if (isThisType(line)) {
            return newInstance(line);
        }
        return null;
    }
}
