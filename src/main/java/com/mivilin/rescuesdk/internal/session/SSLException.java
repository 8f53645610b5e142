package com.mivilin.rescuesdk.internal.session;

/**
 * The TLS handshake with the server failed.
 */
public class SSLException extends ConnectException {
}
