package com.mivilin.rescuesdk.api.session.event;

import com.mivilin.rescuesdk.api.session.Session;

/**
 * The technician transfers the session.
 */
public class SessionTransferEvent extends ConnectionStateEvent {
    public SessionTransferEvent(Session session) {
        super(session);
    }
}
