package com.mivilin.rescuesdk.internal.chat;

import com.mivilin.rescuesdk.internal.chat.messages.ProtocolMessage;

/**
 * Message adapter that ignores the messages it receives.
 */
public class NoOpMessageAdapter implements MessageAdapter<ProtocolMessage> {
    /**
     * Gives a message type an adapter so it counts as handled and is not logged.
     */
    @Override
    public void handleMessage(ProtocolMessage message) {
        // ignore
    }
}
