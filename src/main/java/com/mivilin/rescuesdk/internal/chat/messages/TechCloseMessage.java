/*
 * Data-free TECHCLOSE command: the output is always "TECHCLOSE\n", and the parser recognises a
 * message only when it begins with that command and its newline.
 */
package com.mivilin.rescuesdk.internal.chat.messages;

public class TechCloseMessage implements ProtocolMessage {
    private static final String COMMAND = "TECHCLOSE" + "\n";

    @Override
    public String asProtocolMessage() {
        return COMMAND;
    }

    public static class Parser extends StartsWithProtocolMessageParser<TechCloseMessage> {
        public Parser() {
            super(COMMAND);
        }

        @Override
        protected TechCloseMessage newInstance(String message) {
            return new TechCloseMessage();
        }
    }
}
