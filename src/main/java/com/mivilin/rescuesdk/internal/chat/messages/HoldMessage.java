/*
 * Hold signal whose wire form is exactly "HOLD\n". Its parser accepts only a line equal to that
 * string, so "HOLD" without the newline, or with trailing data, is not recognized.
 */
package com.mivilin.rescuesdk.internal.chat.messages;

public class HoldMessage implements ProtocolMessage {
    private static final String COMMAND = "HOLD\n";

    @Override
    public String asProtocolMessage() {
        return COMMAND;
    }

    public static class Parser extends BaseProtocolMessageParser<HoldMessage> {

        @Override
        protected HoldMessage newInstance(String line) {
            return new HoldMessage();
        }

        @Override
        protected boolean isThisType(String line) {
            return line.equals(COMMAND);
        }
    }
}
