/*
 * Turns incoming chat text into either a chat command consumed locally or a RemoteChatMessageEvent
 * on the bus; text that parses as a command but is accepted by no handler still goes out as chat
 * text.
 */
package com.mivilin.rescuesdk.internal.chat;

import com.google.inject.Inject;
import com.mivilin.rescuesdk.api.chat.event.RemoteChatMessageEvent;
import com.mivilin.rescuesdk.api.eventbus.EventDispatcher;
import com.mivilin.rescuesdk.internal.chat.commands.ChatCommand;
import com.mivilin.rescuesdk.internal.chat.commands.ChatCommandHandler;
import com.mivilin.rescuesdk.internal.chat.messages.ChatProtocolMessage;

import java.util.List;

public final class ChatProtocolMessageAdapter implements MessageAdapter<ChatProtocolMessage> {
    private EventDispatcher bus;
    private List<ChatCommandHandler> commandHandlers;

    @Inject
    ChatProtocolMessageAdapter(EventDispatcher bus, List<ChatCommandHandler> commandHandlers) {
        this.bus = bus;
        this.commandHandlers = commandHandlers;
    }

    @Override
    public void handleMessage(ChatProtocolMessage rawMessage) {
        String message = rawMessage.getMessage();
        if (!handleCommand(message)) {
            RemoteChatMessageEvent event = new RemoteChatMessageEvent(message);
            bus.dispatch(event);
        }
    }

    /**
     * Handlers are asked in list order and the first that returns true ends the search. If
     * ChatCommand.parse gives null, no handler sees the text and the method returns false.
     */
    private boolean handleCommand(String message) {
        ChatCommand command = ChatCommand.parse(message);
        if (command != null) {
            for (ChatCommandHandler commandHandler : commandHandlers) {
                if (commandHandler.handleCommand(command)) {
                    return true;
                }
            }
        }
        return false;
    }
}
