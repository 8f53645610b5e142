/*
 * Log file request with no data; serialization and parsing both use "REQLOGFILE\n", so the parser
 * matches only when the newline directly follows the command.
 */
package com.mivilin.rescuesdk.internal.chat.messages;

public class ReqLogFileMessage implements ProtocolMessage {
    private static final String COMMAND = "REQLOGFILE\n";

    @Override
    public String asProtocolMessage() {
        return COMMAND;
    }

    public static class Parser extends StartsWithProtocolMessageParser<ReqLogFileMessage> {
        public Parser() {
            super(COMMAND);
        }

        @Override
        protected ReqLogFileMessage newInstance(String message) {
            return new ReqLogFileMessage();
        }
    }
}
