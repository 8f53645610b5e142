/*
 * Bus event carrying a chat command given to the unknown-command handler, so listeners can read
 * its id and parameters.
 */
package com.mivilin.rescuesdk.internal.chat.commands.events;

import com.mivilin.rescuesdk.api.event.Event;
import com.mivilin.rescuesdk.internal.chat.commands.ChatCommand;

public class UnknownCommandEvent extends Event {
    private final ChatCommand command;

    public UnknownCommandEvent(ChatCommand command) {
        this.command = command;
    }

    public ChatCommand getCommand() {
        return command;
    }
}
