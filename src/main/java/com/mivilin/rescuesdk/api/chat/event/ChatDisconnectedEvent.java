package com.mivilin.rescuesdk.api.chat.event;

/**
 * Chat has ended; the client of the last ChatConnectedEvent no longer sends.
 */
public class ChatDisconnectedEvent extends ChatConnectionStateEvent {
}
