package com.mivilin.rescuesdk.internal.chat.messages;

import com.mivilin.rescuesdk.internal.chat.ProtocolMessageParser;

/**
 * This is a skeleton implementation for cases when we want to read protocol messages in two steps: first the header
 * then the data
 * The header contains the information on the data section. The length of the data could be the interesting part
 * for example.
 *
 * @param <T> specifies the final parsed object type
 */
public abstract class HeaderAdapter<T extends ProtocolMessage> implements ProtocolMessageParser<T> {

    protected abstract T createMessage(ProtocolMessageHeader<T> header);

    protected abstract ProtocolMessageParser<ProtocolMessageHeader<T>> getHeaderParser();

    /**
     * Returns null when the header parser rejects the line, so createMessage only ever receives a
     * non-null header. getHeaderParser is called on every parse.
     */
    @Override
    public final T parse(String line) {

        ProtocolMessageHeader<T> header = getHeaderParser().parse(line);
        if (header != null) {
            return createMessage(header);
        }
        return null;
    }

}
