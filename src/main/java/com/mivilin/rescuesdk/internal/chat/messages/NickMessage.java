/*
 * Carries the technician's nickname as "NICK:<name>\n" and parses such a line back into a
 * Technician.
 */
package com.mivilin.rescuesdk.internal.chat.messages;

import com.mivilin.rescuesdk.api.session.Technician;
import com.mivilin.rescuesdk.internal.chat.ProtocolMessageParser;

import java.util.Locale;

public class NickMessage implements ProtocolMessage {
    public static final String COMMAND = "NICK:";

    private Technician nick;

    public NickMessage(Technician nick) {
        this.nick = nick;
    }

    public Technician getNick() {
        return nick;
    }

    @Override
    public String asProtocolMessage() {
        return String.format(Locale.US, "%s%s\n", COMMAND, nick.getName());
    }

    public static class Parser implements ProtocolMessageParser<NickMessage> {

        @Override
        public NickMessage parse(String line) {
            if (line.startsWith(NickMessage.COMMAND)) {
                int beginIndex = NickMessage.COMMAND.length();
                // The name is everything between the prefix and the first newline, so
                // "NICK:tech1\n" gives "tech1". A line with no newline makes substring throw, and
                // an empty name gives a Technician with an empty string.
                String value = line.substring(beginIndex, line.indexOf("\n"));
                Technician nickName = new Technician(value);
                return new NickMessage(nickName);
            }
            return null;
        }
    }
}
