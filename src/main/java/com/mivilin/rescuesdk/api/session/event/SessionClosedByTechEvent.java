package com.mivilin.rescuesdk.api.session.event;

import com.mivilin.rescuesdk.api.session.Session;

/**
 * The technician closed the session.
 */
public class SessionClosedByTechEvent extends ConnectionStateEvent {
    public SessionClosedByTechEvent(Session session) {
        super(session);
    }
}
