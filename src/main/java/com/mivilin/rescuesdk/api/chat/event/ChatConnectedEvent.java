package com.mivilin.rescuesdk.api.chat.event;

import com.mivilin.rescuesdk.api.chat.ChatClient;

/**
 * Chat is available; messages are sent through the client.
 */
public class ChatConnectedEvent extends ChatConnectionStateEvent {
    private final ChatClient chatClient;

    public ChatConnectedEvent(ChatClient chatClient) {
        this.chatClient = chatClient;
    }

    public ChatClient getChatClient() {
        return chatClient;
    }
}
