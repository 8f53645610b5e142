package com.mivilin.rescuesdk.api.session.event;

import com.mivilin.rescuesdk.api.session.Session;

/**
 * Reconnecting gave up.
 */
public class ReconnectingFailedEvent extends ConnectionStateEvent {
    public ReconnectingFailedEvent(Session session) {
        super(session);
    }
}
