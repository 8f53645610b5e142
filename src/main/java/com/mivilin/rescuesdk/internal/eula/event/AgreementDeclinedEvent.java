package com.mivilin.rescuesdk.internal.eula.event;

import com.mivilin.rescuesdk.api.event.Event;
import com.mivilin.rescuesdk.api.session.Session;

/**
 * The agreement was declined.
 */
public class AgreementDeclinedEvent extends Event {
    private final Session session;

    public AgreementDeclinedEvent(Session session) {
        this.session = session;
    }

    public Session getSession() {
        return session;
    }
}
