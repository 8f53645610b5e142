/*
 * Wraps a connected VSocket in a Connection; creation may fail with IOException.
 */
package com.mivilin.rescuesdk.internal.comm;

import java.io.IOException;

public interface ConnectionFactory {
    Connection create(VSocket socket) throws IOException;
}
