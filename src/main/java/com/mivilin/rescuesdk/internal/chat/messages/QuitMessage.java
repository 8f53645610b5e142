/*
 * QUIT command with no data: it serializes to "QUIT\n", and its parser accepts any message
 * starting with "QUIT", ignoring whatever follows.
 */
package com.mivilin.rescuesdk.internal.chat.messages;

public class QuitMessage implements ProtocolMessage {
    @Override
    public String asProtocolMessage() {
        return "QUIT\n";
    }

    public static class Parser extends StartsWithProtocolMessageParser<QuitMessage> {
        public Parser() {
            super("QUIT");
        }

        @Override
        protected QuitMessage newInstance(final String body) {
            return new QuitMessage();
        }
    }
}
