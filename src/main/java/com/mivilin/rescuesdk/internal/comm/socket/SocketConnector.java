/*
 * Abstraction for opening a Socket to a hostname and port, given an HTTPS proxy address.
 */
package com.mivilin.rescuesdk.internal.comm.socket;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketAddress;

public interface SocketConnector {
    Socket connect(String hostname, int port, SocketAddress httpsProxyAddress) throws IOException;
}
