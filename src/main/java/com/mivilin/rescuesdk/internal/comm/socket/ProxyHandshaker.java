package com.mivilin.rescuesdk.internal.comm.socket;

import com.mivilin.rescuesdk.internal.comm.net.ProxyCredentials;
import com.mivilin.rescuesdk.internal.util.io.RescueInputStream;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import okhttp3.Credentials;

/**
 * Opens a tunnel through an HTTP proxy: connects to the proxy, sends "CONNECT host:port" (with
 * basic credentials when both parts are set) and returns the socket once the proxy answers 200.
 */
public class ProxyHandshaker implements SocketConnector {

    private final ProxyCredentials proxyCredentials;

    public ProxyHandshaker(ProxyCredentials proxyCredentials) {
        this.proxyCredentials = proxyCredentials;
    }

    @Override
    public Socket connect(String hostname, int port, SocketAddress httpsProxyAddress) throws IOException {
        final Socket socket = new Socket();
        try {
            socket.connect(resolve(httpsProxyAddress));
            handshake(socket, hostname, port);
            return socket;
        } catch (IOException e) {
            socket.close();
            throw e;
        }
    }

    private static SocketAddress resolve(SocketAddress address) {
        if (address instanceof InetSocketAddress && ((InetSocketAddress) address).isUnresolved()) {
            InetSocketAddress unresolved = (InetSocketAddress) address;
            return new InetSocketAddress(unresolved.getHostString(), unresolved.getPort());
        }
        return address;
    }

    private void handshake(Socket socket, String hostname, int port) throws IOException {
        final String target = hostname + ":" + port;
        final StringBuilder request = new StringBuilder()
                .append("CONNECT ").append(target).append(" HTTP/1.1\r\n")
                .append("Host: ").append(target).append("\r\n");
        final String username = proxyCredentials.getUsername();
        final String password = proxyCredentials.getPassword();
        if (username != null && password != null) {
            request.append("Proxy-Authorization: ").append(Credentials.basic(username, password)).append("\r\n");
        }
        request.append("\r\n");

        final OutputStream out = socket.getOutputStream();
        out.write(request.toString().getBytes(StandardCharsets.ISO_8859_1));
        out.flush();

        // Read byte by byte, so nothing after the proxy's header is taken from the tunnel.
        final RescueInputStream in = new RescueInputStream(socket.getInputStream());
        final String statusLine = in.readLine();
        if (statusLine == null) {
            throw new IOException("Empty answer from proxy");
        }
        // The header ends with an empty line, for which readLine returns null.
        while (in.readLine() != null) {
            // skip header fields
        }
        final String[] parts = statusLine.split(" ");
        if (parts.length < 2 || !parts[1].equals("200")) {
            throw new IOException(String.format(Locale.US, "Proxy refused tunnel to %s: %s", target, statusLine));
        }
    }
}
