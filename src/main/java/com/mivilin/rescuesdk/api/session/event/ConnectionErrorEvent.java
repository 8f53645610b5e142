package com.mivilin.rescuesdk.api.session.event;

import com.mivilin.rescuesdk.api.event.Event;
import com.mivilin.rescuesdk.api.session.Session;

/**
 * Base of the errors that stop a session from connecting.
 */
public class ConnectionErrorEvent extends Event {
    private final Session session;

    public ConnectionErrorEvent(Session session) {
        this.session = session;
    }

    public Session getSession() {
        return session;
    }
}
