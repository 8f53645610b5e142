/*
 * Turns a manual-chat toggle into chat lifecycle events: enabled creates and announces a new chat
 * client on the given channel item, disabled announces a disconnect.
 */
package com.mivilin.rescuesdk.internal.chat;

import com.mivilin.rescuesdk.api.chat.event.ChatConnectedEvent;
import com.mivilin.rescuesdk.api.chat.event.ChatDisconnectedEvent;
import com.mivilin.rescuesdk.api.eventbus.EventDispatcher;
import com.mivilin.rescuesdk.internal.chat.messages.ManualChatMessage;
import com.mivilin.rescuesdk.internal.util.system.SystemClockWrapperImpl;

class ManualChatMessageAdapter implements MessageAdapter<ManualChatMessage> {
    private final ChatChannelItem chatChannelItem;
    private final EventDispatcher bus;

    ManualChatMessageAdapter(ChatChannelItem chatChannelItem, EventDispatcher bus) {
        this.chatChannelItem = chatChannelItem;
        this.bus = bus;
    }

    @Override
    public void handleMessage(ManualChatMessage message) {
        if (message.isEnabled()) {
            // Every enabled message makes a new client; it is handed out in ChatConnectedEvent
            // before bus.add, so it is not on the bus while that event is dispatched.
            ChatClientImpl chatClient = new ChatClientImpl(chatChannelItem, bus, new SystemClockWrapperImpl());
            bus.dispatch(new ChatConnectedEvent(chatClient));
            bus.add(chatClient);
        } else {
            bus.dispatch(new ChatDisconnectedEvent());
        }
    }
}
