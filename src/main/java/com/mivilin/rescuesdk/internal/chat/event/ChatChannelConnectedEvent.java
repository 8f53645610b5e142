/*
 * Connection-state event announcing that a chat channel is up, carrying the ChatConnection, which
 * listeners read through its getter.
 */
package com.mivilin.rescuesdk.internal.chat.event;

import com.mivilin.rescuesdk.internal.chat.ChatConnection;

public class ChatChannelConnectedEvent extends ChatChannelConnectionStateEvent {
    final ChatConnection connection;

    public ChatChannelConnectedEvent(ChatConnection connection) {
        this.connection = connection;
    }

    public ChatConnection getChatConnection() {

        return connection;
    }
}
