package com.mivilin.rescuesdk.internal.util.io;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * A filtered output stream counting the number of bytes written.  
 */
public class CountingOutputStream extends FilterOutputStream {

    private long count;
    
    public CountingOutputStream(OutputStream out) {
        super(out);
        count = 0;
    }
    
    /**
     * Override to count bytes written.
     */
    @Override
    public void write(int oneByte) throws IOException {
        out.write(oneByte);
        count += 1;
    }

    /**
     * Override to count bytes written.
     */
    @Override
    public void write(byte[] buffer, int offset, int length) throws IOException {
        // Sends the whole range in one call rather than FilterOutputStream's byte loop; the count
        // grows only if the write returns without throwing.
        out.write(buffer, offset, length);
        count += length;
    }

    /**
     * @return the number of bytes written.
     */
    public long getCount() {
        return count;
    }
}
