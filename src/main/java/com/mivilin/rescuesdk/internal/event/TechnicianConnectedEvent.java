package com.mivilin.rescuesdk.internal.event;

import com.mivilin.rescuesdk.api.event.Event;
import com.mivilin.rescuesdk.api.session.Technician;

/**
 * This event signals the Rescue SDK client that a technician has connected to the session.
 */
public class TechnicianConnectedEvent extends Event {

    /**
     * Its class sits in the internal package, so ApiEventForwarder drops it instead of passing it
     * to the public bus.
     */
    private final Technician technician;

    public TechnicianConnectedEvent(Technician technician) {
        this.technician = technician;
    }

    public Technician getTechnician() {
        return technician;
    }
}
