/*
 * One-time permission request with no payload; the command string includes its newline, so the
 * output is exactly "REQONETIMEPERM\n" and the parser needs that full prefix, newline included.
 */
package com.mivilin.rescuesdk.internal.chat.messages;

public class ReqOneTimePermMessage implements ProtocolMessage {
    private static final String COMMAND = "REQONETIMEPERM" + "\n";

    @Override
    public String asProtocolMessage() {
        return COMMAND;
    }

    public static class Parser extends StartsWithProtocolMessageParser<ReqOneTimePermMessage> {
        public Parser() {
            super(COMMAND);
        }

        @Override
        protected ReqOneTimePermMessage newInstance(String message) {
            return new ReqOneTimePermMessage();
        }
    }
}
