/*
 * Single sink through which chat code hands protocol messages for sending.
 */
package com.mivilin.rescuesdk.internal.chat;

import com.mivilin.rescuesdk.internal.chat.messages.ProtocolMessage;

public interface ChatConnection {

    void send(ProtocolMessage protocolMessage);

}
