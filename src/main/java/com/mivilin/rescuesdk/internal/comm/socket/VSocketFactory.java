/*
 * Abstraction for opening a VSocket to a hostname and port, throwing IOException on failure.
 */
package com.mivilin.rescuesdk.internal.comm.socket;

import com.mivilin.rescuesdk.internal.comm.VSocket;

import java.io.IOException;

public interface VSocketFactory {
    VSocket createSocket(String hostname, int port) throws IOException;
}
