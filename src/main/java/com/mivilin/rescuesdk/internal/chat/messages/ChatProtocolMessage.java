/*
 * Carries a chat text message and converts it to and from the wire form "MSG:<byte
 * length>\n<text>". Reading runs through two nested parsers. Parser first asks Header.Parser,
 * which matches the "MSG:" prefix, for a header, then builds the message from that header's data
 * chunk. A header also hands back a new message parser through getMessageParser.
 */
package com.mivilin.rescuesdk.internal.chat.messages;

import com.mivilin.rescuesdk.internal.chat.ProtocolMessageParser;

import java.util.Locale;

public class ChatProtocolMessage implements LongProtocolMessage {
    private String message;

    public ChatProtocolMessage(String message) {
        this.message = message;
    }

    @Override
    public String asProtocolMessage() {
        // The length is the byte count in the platform default charset, so non-ASCII text gives a
        // larger number than message.length(). For example, "hi" gives "MSG:2\nhi".
        return String.format(Locale.US, "MSG:%d\n%s", message.getBytes().length, message);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ChatProtocolMessage)) return false;

        ChatProtocolMessage that = (ChatProtocolMessage) o;

        // Equality and the hash depend only on the text, and two null texts count as equal.
        return message != null ? message.equals(that.message) : that.message == null;
    }

    @Override
    public int hashCode() {
        return message != null ? message.hashCode() : 0;
    }

    public String getMessage() {
        return message;
    }

    public static class Header extends ProtocolMessageHeader<ChatProtocolMessage> {
        protected Header(int length, String type, String data) {
            super(length, type, data);
        }

        @Override
        public ProtocolMessageParser<ChatProtocolMessage> getMessageParser() {
            return new ChatProtocolMessage.Parser();
        }

        public static class Parser extends ProtocolMessageHeader.Parser<ChatProtocolMessage> {
            public Parser() {
                super("MSG:");
            }

            @Override
            protected ProtocolMessageHeader<ChatProtocolMessage> createHeader(int length, String type, String data) {
                return new Header(length, type, data);
            }
        }
    }

    public static class Parser extends HeaderAdapter<ChatProtocolMessage> {
        @Override
        protected ProtocolMessageParser<ProtocolMessageHeader<ChatProtocolMessage>> getHeaderParser() {
            return new Header.Parser();
        }

        @Override
        protected ChatProtocolMessage createMessage(ProtocolMessageHeader<ChatProtocolMessage> header) {
            return new ChatProtocolMessage(header.getDataChunk());
        }
    }
}
