/*
 * Encodes chat option flags as "OPTIONS:<n>\n", writing "OPTIONS:\n" with no number when the flags
 * are 0.
 */
package com.mivilin.rescuesdk.internal.chat.messages;

import com.mivilin.rescuesdk.internal.chat.ProtocolMessageParser;

import java.util.Locale;

public class OptionsMessage implements ProtocolMessage {

    private int options;

    public OptionsMessage(int options) {
        this.options = options;
    }

    private OptionsMessage() {
    }

    @Override
    public String asProtocolMessage() {
        if (options == 0) {
            return "OPTIONS:\n";
        } else {
            return String.format(Locale.US, "OPTIONS:%d\n", options);
        }
    }

    public static class Parser implements ProtocolMessageParser<OptionsMessage> {

        @Override
        public OptionsMessage parse(String line) {
            // The parser recognizes only the empty form "OPTIONS:\n" and returns a message with
            // options 0. A line such as "OPTIONS:9\n" is not matched.
            if (line.startsWith("OPTIONS:\n")) {
                return new OptionsMessage();
            }
            return null;
        }
    }
}
