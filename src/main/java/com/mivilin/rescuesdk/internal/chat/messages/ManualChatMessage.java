/*
 * Encodes and parses the manual chat flag as "MANUALCHAT:1\n" or "MANUALCHAT:0\n".
 */
package com.mivilin.rescuesdk.internal.chat.messages;

import com.mivilin.rescuesdk.internal.chat.ProtocolMessageParser;

import java.util.Locale;

public class ManualChatMessage implements ProtocolMessage {
    public static final String COMMAND = "MANUALCHAT:";

    private boolean enabled;

    public ManualChatMessage(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public String asProtocolMessage() {
        return String.format(Locale.US, "%s%s\n", COMMAND, enabled ? "1" : "0");
    }

    public static class Parser implements ProtocolMessageParser<ManualChatMessage> {

        @Override
        public ManualChatMessage parse(String line) {
            if (line.startsWith(ManualChatMessage.COMMAND)) {
                int beginIndex = ManualChatMessage.COMMAND.length();
                // The line must contain a newline after the prefix. Without one, indexOf returns
                // -1 and substring throws.
                String value = line.substring(beginIndex, line.indexOf("\n"));
                // Only the exact value "1" enables manual chat; "0", "true" or an empty value all
                // parse as disabled.
                boolean isConnectToAnyTechnician = value.contentEquals("1");
                return new ManualChatMessage(isConnectToAnyTechnician);
            }
            return null;
        }
    }
}
