package com.mivilin.rescuesdk.internal.chat.messages;

// Parses the simple things that starts with the command
abstract class StartsWithProtocolMessageParser<T extends ProtocolMessage> extends BaseProtocolMessageParser<T> {
    private final String command;

    StartsWithProtocolMessageParser(final String command) {
        this.command = command;
    }

    @Override
    final protected boolean isThisType(final String message) {
        // Plain prefix test: a longer command that shares this prefix also matches.
        return message.startsWith(this.command);
    }
}
