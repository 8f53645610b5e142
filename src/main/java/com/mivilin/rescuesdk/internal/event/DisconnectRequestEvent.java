package com.mivilin.rescuesdk.internal.event;

import com.mivilin.rescuesdk.api.event.Event;

/**
 * A disconnect was requested, so the following channel close is expected.
 */
public class DisconnectRequestEvent extends Event {
}
