/*
 * Collects static helpers for byte-sequence replacement, hex formatting, stack-trace text and
 * converting millisecond epoch times to Windows file time.
 */
package com.mivilin.rescuesdk.internal.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;

public final class Util {

    private static final long AP_DELTA_EPOCH_IN_100NS = 116444736000000000L;

    public static byte[] Replace(byte[] data, byte[] find, byte[] replace) {

        // Capacity covers the case where every possible match grows; for 10 bytes, a 2-byte find
        // and a 5-byte replace it is 10 + 5 * 3 = 25.
        ByteBuffer buf = ByteBuffer.allocate(data.length
                + (data.length / Math.max(1, find.length)) * Math.max(0, replace.length - find.length));
        int i, f;

        for (i = 0; i < data.length; i++) {
            for (f = 0; f < find.length && i + f < data.length && find[f] == data[i + f]; f++)
                ;

            // found
            if (f == find.length) {
                buf.put(replace);
                // Matches are non-overlapping and scanned left to right: "aaa" with find "aa" and
                // replace "b" gives "ba".
                i += find.length - 1;
                continue;
            }

            buf.put(data[i]);
        }

        buf.flip();

        byte[] ret = new byte[buf.limit()];
        buf.get(ret);

        return ret;
    }

    public static String Hex2Str(byte[] data) {
        String r = "";

        if (data == null) {
            return null;
        }

        for (int i = 0; i < data.length; i++) {
            // Each byte becomes two uppercase digits, high nibble first; 0x3C becomes "3C", and an
            // empty array gives "".
            r += "0123456789ABCDEF".charAt((data[i] & 240) >>> 4);
            r += "0123456789ABCDEF".charAt(data[i] & 15);
        }

        return r;
    }

    public static String getStackTraceString(Throwable throwable) {
        if (throwable == null) {
            return "";
        }

        Throwable thr = throwable;
        while (thr != null) {
            // Any UnknownHostException in the cause chain yields an empty string instead of a
            // trace.
            if (thr instanceof UnknownHostException) {
                return "";
            } else {
                thr = thr.getCause();
            }
        }

        StringWriter errors = new StringWriter();
        PrintWriter writer = new PrintWriter(errors);
        throwable.printStackTrace(writer);
        writer.flush();
        return errors.toString();
    }

    public static long Epoch2WinFileTime(long epoch) {
        if (epoch < 0) {
            return 0;
        }

        // Epoch is in milliseconds, each worth 10,000 units of 100 ns, added to the offset between
        // the two time origins; 1000 ms adds 10,000,000.
        return AP_DELTA_EPOCH_IN_100NS + epoch * 10000L;
    }
}
