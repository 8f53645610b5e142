/*
 * Sends a protocol message on one channel item as the UTF-8 bytes of its text form; every Java
 * platform must support UTF-8, so the wrapped exception is not expected in practice.
 */
package com.mivilin.rescuesdk.internal.chat;

import com.mivilin.rescuesdk.internal.chat.messages.ProtocolMessage;
import com.mivilin.rescuesdk.internal.comm.VChannelItem;

import java.io.UnsupportedEncodingException;

public class ProtocolMessageWriter {
    private final VChannelItem out;

    public ProtocolMessageWriter(VChannelItem out) {
        this.out = out;
    }

    public void write(ProtocolMessage message) {
        String protocolMessage = message.asProtocolMessage();
        try {
            out.send(protocolMessage.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }
}
