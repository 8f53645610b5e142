/*
 * SocketFactory that returns TLS sockets only after their session passes RescueSocketVerifier's
 * hostname and pin checks. Each createSocket overload first opens a plain socket through the
 * decorated factory. It then layers TLS over that socket with the SSL factory, obtains the session
 * (which drives the handshake) and runs the verifier. On any IOException or RuntimeException the
 * plain socket is closed and the error rethrown.
 */
package com.mivilin.rescuesdk.internal.comm.socket;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import javax.net.SocketFactory;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class VerifiedSSLSocketFactory extends SocketFactoryDecorator {
    private final SSLSocketFactory sslSocketFactory;
    private final RescueSocketVerifier rescueSocketVerifier;

    public VerifiedSSLSocketFactory(SocketFactory decoratedSocketFactory,
                                    SSLSocketFactory sslSocketFactory,
                                    RescueSocketVerifier rescueSocketVerifier) {
        super(decoratedSocketFactory);
        this.sslSocketFactory = sslSocketFactory;
        this.rescueSocketVerifier = rescueSocketVerifier;
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException, UnknownHostException {
        return createVerifiedSslSocket(host,port);
    }

    @Override
    public Socket createSocket(InetAddress address, int port) throws IOException {
        return createVerifiedSslSocket(address,port);
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException, UnknownHostException {
        // localHost and localPort are dropped, and the connection is opened with the two-argument
        // form.
        return createVerifiedSslSocket(host, port);
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        // localAddress and localPort are dropped here as well.
        return createVerifiedSslSocket(address, port);
    }

    private Socket createVerifiedSslSocket(String host, int port) throws IOException {
        Socket socket = decoratedSocketFactory.createSocket(host,port);
        try {
            // With autoClose true, closing the TLS socket also closes the underlying socket.
            SSLSocket sslSocket = (SSLSocket) sslSocketFactory.createSocket(socket, host, port, true);
            // getSession starts the handshake if needed. Per the SSLSocket contract, a failed
            // handshake does not throw here but returns an invalid session, so the failure
            // surfaces in verify.
            SSLSession session = sslSocket.getSession();
            rescueSocketVerifier.verify(host, session);
            return sslSocket;
        } catch (IOException | RuntimeException e) {
            closeQuietly(socket);
            throw e;
        }
    }

    private Socket createVerifiedSslSocket(InetAddress inetAddress, int port) throws IOException {
        Socket socket = decoratedSocketFactory.createSocket(inetAddress, port);
        try {
            // The TLS layer is given the textual IP, and verification below uses the same textual
            // IP.
            SSLSocket sslSocket = (SSLSocket) sslSocketFactory.createSocket(socket, inetAddress.getHostAddress(), port, true);
            SSLSession session = sslSocket.getSession();
            rescueSocketVerifier.verify(inetAddress.getHostAddress(), session);
            return sslSocket;
        } catch (IOException | RuntimeException e) {
            closeQuietly(socket);
            throw e;
        }
    }

    /**
     * Close errors are swallowed so the caller sees the exception that triggered the cleanup.
     */
    private static void closeQuietly(Socket socket) {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }
}
