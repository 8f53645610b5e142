/*
 * Reports every command it receives as an UnknownCommandEvent on the bus. It returns true whatever
 * the command's id or parameters.
 */
package com.mivilin.rescuesdk.internal.chat.commands;

import com.google.inject.Inject;
import com.mivilin.rescuesdk.api.eventbus.EventDispatcher;
import com.mivilin.rescuesdk.internal.chat.commands.events.UnknownCommandEvent;

public class UnknownCommandHandler implements ChatCommandHandler {
    private final EventDispatcher bus;

    @Inject
    public UnknownCommandHandler(EventDispatcher bus) {
        this.bus = bus;
    }

    @Override
    public boolean handleCommand(ChatCommand chatCommand) {
        bus.dispatch(new UnknownCommandEvent(chatCommand));
        return true;
    }
}
