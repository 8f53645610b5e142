package com.mivilin.rescuesdk.api.chat;

/**
 * Sends chat to the technician. Comes with ChatConnectedEvent and stops working after
 * ChatDisconnectedEvent.
 */
public interface ChatClient {

    void sendMessage(String message);

    void sendTyping();
}
