/*
 * Builds, for one chat channel, a map from incoming message class to the adapter that reacts to
 * it. Manual-chat and session-parameter adapters share the injected event dispatcher. A new map
 * and new adapters are made on every call, so each map is bound to the channel passed in.
 */
package com.mivilin.rescuesdk.internal.chat;

import com.google.inject.Inject;
import com.mivilin.rescuesdk.api.eventbus.EventDispatcher;
import com.mivilin.rescuesdk.internal.chat.messages.AndroidAppDefaultOptions;
import com.mivilin.rescuesdk.internal.chat.messages.ManualChatMessage;
import com.mivilin.rescuesdk.internal.chat.messages.OptionsMessage;
import com.mivilin.rescuesdk.internal.chat.messages.ProtocolMessage;
import com.mivilin.rescuesdk.internal.chat.messages.SessionParameterMessage;

import java.util.HashMap;
import java.util.Map;

class SendingProtocolMessageAdapterFactoryImpl implements
        SendingProtocolMessageAdapterFactory {
    private final EventDispatcher bus;

    @Inject
    SendingProtocolMessageAdapterFactoryImpl(EventDispatcher bus) {
        this.bus = bus;
    }

    @Override
    public Map<Class<? extends ProtocolMessage>, MessageAdapter<? extends ProtocolMessage>> create(
            ChatChannelItem chatChannelItem) {
        Map<Class<? extends ProtocolMessage>, MessageAdapter<? extends ProtocolMessage>> adapters = new HashMap<>();
        // The received options message is ignored: any OptionsMessage is answered by sending the
        // fixed default options on the same channel.
        adapters.put(OptionsMessage.class, message -> chatChannelItem.send(new AndroidAppDefaultOptions()));
        adapters.put(ManualChatMessage.class, new ManualChatMessageAdapter(chatChannelItem, bus));
        adapters.put(SessionParameterMessage.class, new SessionParameterMessageAdapter(chatChannelItem, bus));
        return adapters;
    }

}
