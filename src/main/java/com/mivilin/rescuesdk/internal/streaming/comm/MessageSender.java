/*
 * Abstraction for writing one WritableMessage to the peer, which may fail with an IOException.
 */
package com.mivilin.rescuesdk.internal.streaming.comm;

import com.mivilin.rescuesdk.internal.streaming.comm.messages.WritableMessage;

import java.io.IOException;

public interface MessageSender {
    void send(WritableMessage message) throws IOException;
}
