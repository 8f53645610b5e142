package com.mivilin.rescuesdk.api.session.event;

import com.mivilin.rescuesdk.api.event.Event;
import com.mivilin.rescuesdk.api.session.Session;

/**
 * Base of the session state events. The buses keep the latest one and replay it to
 * subscribers added later.
 */
public class ConnectionStateEvent extends Event {
    private final Session session;

    public ConnectionStateEvent(Session session) {
        this.session = session;
    }

    public Session getSession() {
        return session;
    }
}
