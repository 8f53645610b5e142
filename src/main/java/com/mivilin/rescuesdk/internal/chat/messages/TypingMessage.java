/*
 * Typing notification: it always writes "TYPING:0\n", while its parser accepts any "TYPING:"
 * prefix and drops the value that follows.
 */
package com.mivilin.rescuesdk.internal.chat.messages;

public class TypingMessage implements ProtocolMessage {
    @Override
    public String asProtocolMessage() {
        return "TYPING:0\n";
    }

    public static class Parser extends StartsWithProtocolMessageParser<TypingMessage> {
        public Parser() {
            super("TYPING:");
        }
        @Override
        protected TypingMessage newInstance(final String body) { return new TypingMessage();
        }
    }
}
