/*
 * Holds the raw session parameter text received as "SESSPARAMS:<length>\n<data>" and reads from it
 * whether chat starts enabled. Parser adapts the header parser: Header.Parser splits off the
 * header line, and createMessage builds the message from the header's data chunk.
 * Header.getMessageParser points back to that Parser. Serialization writes the raw text with its
 * character count as the length.
 */
package com.mivilin.rescuesdk.internal.chat.messages;

import com.annimon.stream.Optional;
import com.mivilin.rescuesdk.internal.chat.BaseProtocolMessageHeaderParser;
import com.mivilin.rescuesdk.internal.chat.ProtocolMessageParser;
import com.mivilin.rescuesdk.internal.util.MultiMap;

import java.util.Locale;

public class SessionParameterMessage implements LongProtocolMessage {
    private final static String COMMAND = "SESSPARAMS:";

    private final String raw;
    private boolean isChatEnabled;

    public SessionParameterMessage(String raw) {
        this.raw = raw;
        String chatParameter = new MultiMap(raw).get("InitialChatState");
        // Chat is enabled unless InitialChatState is exactly "0"; a missing key falls back to "1",
        // so it counts as enabled.
        isChatEnabled = !"0".equals(Optional.ofNullable(chatParameter).orElse("1"));
    }

    public boolean isChatEnabled() {
        return isChatEnabled;
    }

    @Override
    public String asProtocolMessage() {
        return String.format(Locale.US, "%s%d\n%s", COMMAND, raw.length(), raw);
    }

    public static class Header extends ProtocolMessageHeader<SessionParameterMessage> {
        protected Header(int length, String command, String data) {
            super(length, command, data);
        }


        @Override
        public ProtocolMessageParser<SessionParameterMessage> getMessageParser() {
            return new SessionParameterMessage.Parser();
        }

        public static class Parser extends BaseProtocolMessageHeaderParser<SessionParameterMessage> {
            public Parser() {
                super(COMMAND);
            }

            @Override
            protected ProtocolMessageHeader<SessionParameterMessage> createHeader(int length, String command, String data) {
                return new SessionParameterMessage.Header(length, command, data);
            }

            @Override
            protected int parseLength(String message) {
                return Integer.parseInt(message.substring(identifier.length()));
            }
        }
    }

    public static class Parser extends HeaderAdapter<SessionParameterMessage> {

        @Override
        protected ProtocolMessageParser<ProtocolMessageHeader<SessionParameterMessage>> getHeaderParser() {
            return new Header.Parser();
        }

        @Override
        protected SessionParameterMessage createMessage(ProtocolMessageHeader<SessionParameterMessage> header) {
            return new SessionParameterMessage(header.getDataChunk());
        }
    }
}
