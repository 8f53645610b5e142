/*
 * Typing notice in the older wire form "TYPING\n". Its parser matches by that prefix and builds a
 * message carrying no data.
 */
package com.mivilin.rescuesdk.internal.chat.messages;

public class LegacyTypingMessage implements ProtocolMessage {

    @Override
    public String asProtocolMessage() {
        return "TYPING\n";
    }

    public static class Parser extends StartsWithProtocolMessageParser<LegacyTypingMessage> {

        public Parser() {
            super("TYPING\n");
        }

        @Override
        protected LegacyTypingMessage newInstance(String line) {
            return new LegacyTypingMessage();
        }
    }
}
