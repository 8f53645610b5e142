package com.mivilin.rescuesdk.internal.chat.event;

import com.mivilin.rescuesdk.api.event.Event;

/**
 * Base of the chat channel state events.
 */
public class ChatChannelConnectionStateEvent extends Event {
}
