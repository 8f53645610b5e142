package com.mivilin.rescuesdk.internal.chat.event;

/**
 * The chat channel has closed.
 */
public class ChatChannelDisconnectedEvent extends ChatChannelConnectionStateEvent {
}
