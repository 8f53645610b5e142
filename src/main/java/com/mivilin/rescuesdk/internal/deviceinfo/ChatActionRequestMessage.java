/*
 * Models a chat request that carries an id, a type and a data payload, and converts it to and from
 * its text form. Going out, asProtocolMessage writes the header "REQ:id:type:length", then a
 * newline, then the data. Coming in, Header.Parser handles header lines marked with the "REQ:"
 * prefix and builds a Header. Its getMessageParser hands over to the outer Parser, whose
 * createMessage splits the header's command chunk on colons and rebuilds the message with the
 * header's data chunk. Both parsers rely on the same colon-token positions: 1 for id, 2 for type
 * and 3 for length.
 */
package com.mivilin.rescuesdk.internal.deviceinfo;

import com.mivilin.rescuesdk.internal.chat.BaseProtocolMessageHeaderParser;
import com.mivilin.rescuesdk.internal.chat.ProtocolMessageParser;
import com.mivilin.rescuesdk.internal.chat.messages.HeaderAdapter;
import com.mivilin.rescuesdk.internal.chat.messages.ProtocolMessage;
import com.mivilin.rescuesdk.internal.chat.messages.ProtocolMessageHeader;

import java.util.Locale;

public final class ChatActionRequestMessage implements ProtocolMessage {

    private final int id;

    private final String type;

    private final String data;

    public ChatActionRequestMessage(int id, String type, String data) {
        this.id = id;
        this.type = type;
        this.data = data;
    }

    public int getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getData() {
        return data;
    }

    @Override
    public String asProtocolMessage() {
        // The length is the data's char count, not a byte count: id 7, type "INFO" and data
        // "hello" give "REQ:7:INFO:5\nhello". Data must be non-null here.
        return String.format(Locale.US, "REQ:%d:%s:%d\n%s", id, type, data.length(), data);
    }

    @Override
    public String toString() {
        return "ChatActionRequestMessage{" +
                "id=" + id +
                ", type='" + type + '\'' +
                ", data='" + data + '\'' +
                '}';
    }

    /**
     * Compares id, type and data, and treats two null types or two null data values as equal.
     * hashCode below uses the same three fields, so equal messages hash alike.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ChatActionRequestMessage)) return false;

        ChatActionRequestMessage that = (ChatActionRequestMessage) o;

        if (id != that.id) return false;
        if (type != null ? !type.equals(that.type) : that.type != null) return false;
        return data != null ? data.equals(that.data) : that.data == null;
    }

    @Override
    public int hashCode() {
        int result = id;
        result = 31 * result + (type != null ? type.hashCode() : 0);
        result = 31 * result + (data != null ? data.hashCode() : 0);
        return result;
    }

    public static class Parser extends HeaderAdapter<ChatActionRequestMessage> {
        @Override
        protected ProtocolMessageParser<ProtocolMessageHeader<ChatActionRequestMessage>> getHeaderParser() {
            return new Header.Parser();
        }

        @Override
        protected ChatActionRequestMessage createMessage(ProtocolMessageHeader<ChatActionRequestMessage> protocolMessageHeader) {
            final String cmd = protocolMessageHeader.getCommandChunk();
            return new ChatActionRequestMessage(parseId(cmd), parseType(cmd), protocolMessageHeader.getDataChunk());
        }

        /**
         * Any failure, such as a missing token or a non-numeric id, is rethrown as a
         * RuntimeException that names the whole command line. For example, "REQ:x:INFO:5" fails on
         * "x".
         */
        private static int parseId(String cmd) {
            try {
                final String[] tokens = cmd.split(":");
                return Integer.parseInt(tokens[1]);
            } catch (Exception e) {
                throw new RuntimeException("Unable to parse ID from \"" + cmd + "\"");
            }
        }

        private static String parseType(String cmd) {
            try {
                final String[] tokens = cmd.split(":");
                return tokens[2];
            } catch (Exception e) {
                throw new RuntimeException("Unable to parse TYPE from \"" + cmd + "\"");
            }
        }

        /**
         * Header.Parser also calls this for the payload length, which Java allows because both
         * classes are nested in this one.
         */
        private static int parseLength(String cmd) {
            try {
                final String[] tokens = cmd.split(":");
                return Integer.parseInt(tokens[3]);
            } catch (Exception e) {
                throw new RuntimeException("Unable to parse LENGTH from \"" + cmd + "\"");
            }
        }
    }

    public static class Header extends ProtocolMessageHeader<ChatActionRequestMessage> {

        protected Header(int id, String type, String data) {
            super(id, type, data);
        }

        @Override
        public ProtocolMessageParser<ChatActionRequestMessage> getMessageParser() {
            return new ChatActionRequestMessage.Parser();
        }

        public static class Parser extends BaseProtocolMessageHeaderParser {

            public Parser() {
                // Passes the prefix that marks request header lines to the base header parser.
                super("REQ:");
            }

            @Override
            protected ProtocolMessageHeader<ChatActionRequestMessage> createHeader(int id, String type, String data) {
                return new Header(id, type, data);
            }

            @Override
            protected int parseLength(String line) {
                return ChatActionRequestMessage.Parser.parseLength(line);
            }
        }
    }
}
