package com.mivilin.rescuesdk.internal.chat;

import com.mivilin.rescuesdk.internal.chat.messages.ProtocolMessage;
import com.mivilin.rescuesdk.internal.chat.messages.ProtocolMessageHeader;

/**
 * This class is a base implementation for parsing ProtocolMessages which start with a simple
 * header line.
 *
 * @param <T> The ProtocolMessage the header belongs to
 */
public abstract class BaseProtocolMessageHeaderParser<T extends ProtocolMessage>
        extends ProtocolMessageHeader.Parser<T> {

    public BaseProtocolMessageHeaderParser(String identifier) {
        super(identifier);
    }

    /**
     * Returns null unless the input starts with the identifier and contains a newline. The body
     * part is clipped to the parsed length. If parseLength gives 5 and 7 characters follow the
     * newline, only the first 5 are passed on. A shorter tail is passed unchanged.
     */
    @Override
    public final ProtocolMessageHeader<T> parse(String headerAndMore) {
        if (headerAndMore.startsWith(identifier)) {
            int firstLineEnd = headerAndMore.indexOf('\n');

            if (firstLineEnd != -1) {
                String headerLine = headerAndMore.substring(0, firstLineEnd);
                String partOfBody = headerAndMore.substring(firstLineEnd + 1);
                int bodySize = parseLength(headerLine);
                return createHeader(bodySize, headerLine,
                        partOfBody.substring(0, Math.min(partOfBody.length(), bodySize)));
            }
        }

        return null;
    }

    /**
     * Parse the length of the upcoming body from the headerLine.
     *
     * @param headerLine the first line of the header
     * @return the length of the upcoming body
     */
    protected abstract int parseLength(String headerLine);
}
