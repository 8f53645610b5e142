package com.mivilin.rescuesdk.api.session.event;

import com.mivilin.rescuesdk.api.session.Session;

/**
 * The session has ended, whatever the cause.
 */
public class DisconnectedEvent extends ConnectionStateEvent {
    public DisconnectedEvent(Session session) {
        super(session);
    }
}
