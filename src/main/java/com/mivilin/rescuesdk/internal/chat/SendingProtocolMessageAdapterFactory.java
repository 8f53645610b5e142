/*
 * Builds, for one chat channel item, a map from message class to the adapter that handles it.
 */
package com.mivilin.rescuesdk.internal.chat;

import com.mivilin.rescuesdk.internal.chat.messages.ProtocolMessage;

import java.util.Map;

interface SendingProtocolMessageAdapterFactory {
    Map<Class<? extends ProtocolMessage>, MessageAdapter<? extends ProtocolMessage>> create(ChatChannelItem chatChannelItem);
}
