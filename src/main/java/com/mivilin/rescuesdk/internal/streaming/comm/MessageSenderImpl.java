/*
 * Writes each message through the connection's OutputStreamWriter and flushes right after, so
 * every send is pushed out individually.
 */
package com.mivilin.rescuesdk.internal.streaming.comm;

import com.mivilin.rescuesdk.internal.comm.Connection;
import com.mivilin.rescuesdk.internal.streaming.comm.messages.WritableMessage;

import java.io.IOException;
import java.io.OutputStreamWriter;

public class MessageSenderImpl implements MessageSender {

    private final Connection connection;

    public MessageSenderImpl(Connection connection) {
        this.connection = connection;
    }

    @Override
    public void send(WritableMessage message) throws IOException {
        final OutputStreamWriter outputStreamWriter = connection.getOutputStreamWriter();
        message.write(outputStreamWriter);
        // The writer buffers characters, so without this flush a message could stay unsent.
        outputStreamWriter.flush();
    }
}
