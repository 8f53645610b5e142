package com.mivilin.rescuesdk.internal.comm.gateway.event;

import com.mivilin.rescuesdk.api.event.Event;

/**
 * The control connection to the gateway is open and logged in.
 */
public class GatewayConnectedEvent extends Event {
}
