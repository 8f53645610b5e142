/*
 * Reads from a stream into a caller's buffer and returns the filled array.
 */
package com.mivilin.rescuesdk.internal.comm;

import java.io.IOException;
import java.io.InputStream;

public interface BufferReader {
    byte[] read(InputStream in, byte[] buffer) throws IOException;
}
