package com.mivilin.rescuesdk.internal.comm.gateway.event;

import com.mivilin.rescuesdk.api.event.Event;

/**
 * The gateway reported a timeout.
 */
public class GatewayTimeoutEvent extends Event {
}
