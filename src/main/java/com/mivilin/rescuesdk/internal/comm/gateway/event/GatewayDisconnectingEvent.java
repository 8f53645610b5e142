package com.mivilin.rescuesdk.internal.comm.gateway.event;

import com.mivilin.rescuesdk.api.event.Event;

/**
 * Closing the gateway connection has started.
 */
public class GatewayDisconnectingEvent extends Event {
}
