package com.mivilin.rescuesdk.internal.comm.gateway;

/**
 * What went wrong on the gateway control connection.
 */
public enum GWCommError {
    CONNECT_FAILED,
    LOGIN_FAILED,
    TIMEOUT,
    GATEWAY_FULL
}
