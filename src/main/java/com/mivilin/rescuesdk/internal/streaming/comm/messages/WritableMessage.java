package com.mivilin.rescuesdk.internal.streaming.comm.messages;

import java.io.IOException;
import java.io.OutputStreamWriter;

/**
 * A writable message.
 */
public interface WritableMessage {

    /**
     * Write the {@code WritableMessage} into the {@code outputStreamWriter}.
     *
     * @param outputStreamWriter the writer
     * @throws IOException on I/O error
     */
    void write(OutputStreamWriter outputStreamWriter) throws IOException;

}
