package com.mivilin.rescuesdk.internal.comm.gateway;

/**
 * The control connection to a gateway could not be opened.
 */
public class GatewayConnectFailedException extends Exception {
}
