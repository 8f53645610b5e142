package com.mivilin.rescuesdk.api.session.event;

import com.mivilin.rescuesdk.api.session.Session;

/**
 * The session was closed from this side.
 */
public class SessionClosedByUserEvent extends ConnectionStateEvent {
    public SessionClosedByUserEvent(Session session) {
        super(session);
    }
}
