package com.mivilin.rescuesdk.internal.comm.gateway;

/**
 * The gateway's certificate was not accepted.
 */
public class GatewayInvalidCertException extends GatewayConnectFailedException {
}
