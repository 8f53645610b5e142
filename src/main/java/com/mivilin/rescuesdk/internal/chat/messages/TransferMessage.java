/*
 * Data-free TRANSFER command serialized as "TRANSFER\n"; the parser matches that same prefix,
 * newline included, and builds a new instance without reading the rest.
 */
package com.mivilin.rescuesdk.internal.chat.messages;

public class TransferMessage implements ProtocolMessage {
    private static final String COMMAND = "TRANSFER\n";

    @Override
    public String asProtocolMessage() {
        return COMMAND;
    }

    public static class Parser extends StartsWithProtocolMessageParser<TransferMessage> {
        public Parser() {super(COMMAND);}

        @Override
        protected TransferMessage newInstance(String message) {
            return new TransferMessage();
        }
    }
}
