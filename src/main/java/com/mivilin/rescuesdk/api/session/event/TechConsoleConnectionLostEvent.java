package com.mivilin.rescuesdk.api.session.event;

import com.mivilin.rescuesdk.api.session.Session;

/**
 * The chat channel to the technician console dropped unexpectedly.
 */
public class TechConsoleConnectionLostEvent extends ConnectionStateEvent {
    public TechConsoleConnectionLostEvent(Session session) {
        super(session);
    }
}
