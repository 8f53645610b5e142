package com.mivilin.rescuesdk.internal.session;

/**
 * The server could not be reached.
 */
public class ConnectException extends Exception {
}
