package com.mivilin.rescuesdk.api.session.event;

import com.mivilin.rescuesdk.api.session.Session;

/**
 * The technician console was closed.
 */
public class TechConsoleClosedEvent extends ConnectionStateEvent {
    public TechConsoleClosedEvent(Session session) {
        super(session);
    }
}
