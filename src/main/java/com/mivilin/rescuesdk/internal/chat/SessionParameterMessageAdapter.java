/*
 * Reacts to session parameter messages by starting a chat client, but only when the message
 * enables chat; otherwise it does nothing.
 */
package com.mivilin.rescuesdk.internal.chat;

import com.google.inject.Inject;
import com.mivilin.rescuesdk.api.chat.event.ChatConnectedEvent;
import com.mivilin.rescuesdk.api.eventbus.EventDispatcher;
import com.mivilin.rescuesdk.internal.chat.messages.SessionParameterMessage;
import com.mivilin.rescuesdk.internal.util.system.SystemClockWrapperImpl;

class SessionParameterMessageAdapter implements
        MessageAdapter<SessionParameterMessage> {
    private final ChatChannelItem chatChannelItem;
    private final EventDispatcher bus;

    @Inject
    SessionParameterMessageAdapter(final ChatChannelItem chatChannelItem,
                                   final EventDispatcher bus) {
        this.chatChannelItem = chatChannelItem;
        this.bus = bus;
    }

    @Override
    public void handleMessage(SessionParameterMessage msg) {
        if (msg.isChatEnabled()) {
            // Each enabling message creates a new client, so a repeated enabling message yields a
            // second client and a second connected event.
            ChatClientImpl chatClient = new ChatClientImpl(
                    chatChannelItem, bus, new SystemClockWrapperImpl());
            bus.dispatch(new ChatConnectedEvent(chatClient));
            // The client is added to the bus only after the connected event has been dispatched.
            bus.add(chatClient);
        }
    }
}
