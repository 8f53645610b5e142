/*
 * Reads text lines one byte at a time from the wrapped stream, so nothing past the newline is
 * consumed and later reads continue right after it.
 */
package com.mivilin.rescuesdk.internal.util.io;

import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Input stream that reads lines byte by byte without buffering ahead.
 */
public class RescueInputStream extends FilterInputStream {

    public RescueInputStream(InputStream is) {
        super(is);
    }

    public String readLine() throws IOException {
        int c = 0;
        boolean eof = false;
        boolean done = false;
        StringBuilder buf = new StringBuilder();

        while (!done) {
            c = in.read();
            if (c == -1) {
                done = true;
                eof = true;
            } else if (c == '\n') {
                done = true;
            } else if (c != '\r') {
                buf.append((char)c);
            }

        }

        // An empty line returns null, and end of stream with nothing buffered throws EOFException,
        // so a final line without a newline is still returned.
        if (buf.length() != 0) {
            return buf.toString();
        } else if (eof) {
            throw new EOFException();
        } else {
            return null;
        }
    }

}
