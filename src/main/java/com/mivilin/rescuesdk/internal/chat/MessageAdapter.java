/*
 * Single-method handler that MessageProcessor calls with each parsed message of type T.
 */
package com.mivilin.rescuesdk.internal.chat;

import com.mivilin.rescuesdk.internal.chat.messages.ProtocolMessage;

public interface MessageAdapter<T extends ProtocolMessage> {
    void handleMessage(T message);
}
