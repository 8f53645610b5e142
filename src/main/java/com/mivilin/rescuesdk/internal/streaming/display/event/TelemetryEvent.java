package com.mivilin.rescuesdk.internal.streaming.display.event;

import com.mivilin.rescuesdk.api.event.Event;

/**
 * Names a noteworthy step of a streaming session.
 */
public class TelemetryEvent extends Event {
    private final String name;

    public TelemetryEvent(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
