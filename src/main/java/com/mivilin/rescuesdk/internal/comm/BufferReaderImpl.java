/*
 * Fills the given buffer completely from the stream, looping over partial reads.
 */
package com.mivilin.rescuesdk.internal.comm;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public class BufferReaderImpl implements BufferReader {
    @Override
    public byte[] read(InputStream in, byte[] buffer) throws IOException {
        int offset = 0;
        int remaining = buffer.length;
        int bytesRead;
        // Short reads just advance the offset; end of stream before the buffer is full throws
        // EOFException. A zero-length buffer returns at once without reading.
        while (remaining > 0) {
            bytesRead = in.read(buffer, offset, remaining);
            if (bytesRead >= 0) {
                offset += bytesRead;
                remaining -= bytesRead;
            } else {
                throw new EOFException();
            }
        }
        // Returns the same array it was given.
        return buffer;
    }
}
