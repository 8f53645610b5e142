package com.mivilin.rescuesdk.api.chat.event;

import com.mivilin.rescuesdk.api.event.Event;

/**
 * Base of the chat state events. The buses keep the latest one and replay it to
 * subscribers added later.
 */
public class ChatConnectionStateEvent extends Event {
}
