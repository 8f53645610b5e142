/*
 * Sends a chat permission state of -1, the constant named as all permissions granted, in the form
 * "CHATPERM:-1\n".
 */
package com.mivilin.rescuesdk.internal.chat.messages;

import com.mivilin.rescuesdk.internal.chat.ProtocolMessageParser;

import java.util.Locale;

public class PermissionStateMessage implements ProtocolMessage {
    private static final int ALL_RESCUEPERMISSIONS_GRANTED = -1;
    private static final String CHATPERM_TEMPLATE = "CHATPERM:%d\n";
    private static final String COMMAND = "CHATPERM:";

    @Override
    public String asProtocolMessage() {
        return String.format(Locale.US, CHATPERM_TEMPLATE, ALL_RESCUEPERMISSIONS_GRANTED);
    }

    public static class Parser implements ProtocolMessageParser<PermissionStateMessage> {

        @Override
        public PermissionStateMessage parse(String line) {
            // The parser matches any line starting with "CHATPERM:" and ignores the value, so no
            // received state is kept. A parsed message still encodes as -1.
            if (line.startsWith(COMMAND)) {
                return new PermissionStateMessage();
            }
            return null;
        }
    }
}
