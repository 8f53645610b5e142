/*
 * Failure reply written as a "FAIL" line followed by a single reason-code line, built only through
 * the two factory methods. Two messages are equal when their reason codes are equal.
 */
package com.mivilin.rescuesdk.internal.streaming.comm.messages;

import java.io.IOException;
import java.io.OutputStreamWriter;

/**
 * Represents failure messages.
 */
public class FailureMessage implements WritableMessage {

    private static final String FAIL_RC_INVALID = "4";
    private static final String FAIL_INTERNAL_ERROR = "8";
    public static final String FAIL = "FAIL\n";

    private String reasonLine1;

    private FailureMessage(String reasonLine1) {
        this.reasonLine1 = reasonLine1;
    }

    /**
     * Creates an invalid RC type failure message.
     *
     * @return the failure message
     */
    public static FailureMessage createInvalidRcTypeMessage() {
        return new FailureMessage(FAIL_RC_INVALID);
    }

    /**
     * Creates an internal error failure message.
     *
     * @return the failure message
     */
    public static FailureMessage createInternalErrorMessage() {
        return new FailureMessage(FAIL_INTERNAL_ERROR);
    }

    /**
     * For an invalid RC type this writes "FAIL\n4\n"; nothing is flushed here, so flushing is left
     * to the caller.
     */
    @Override
    public void write(OutputStreamWriter writer) throws IOException {
        writer.write(FAIL);
        writer.write(reasonLine1);
        writer.write("\n");
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        FailureMessage that = (FailureMessage) o;

        // Compares reason codes only, which matches hashCode below.
        return reasonLine1 != null ? reasonLine1.equals(that.reasonLine1) : that.reasonLine1 == null;
    }

    @Override
    public int hashCode() {
        return reasonLine1 != null ? reasonLine1.hashCode() : 0;
    }
}
