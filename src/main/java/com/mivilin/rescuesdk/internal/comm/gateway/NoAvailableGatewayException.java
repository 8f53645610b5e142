package com.mivilin.rescuesdk.internal.comm.gateway;

/**
 * The gateway list holds no gateway to connect to.
 */
public class NoAvailableGatewayException extends GatewayConnectFailedException {
}
