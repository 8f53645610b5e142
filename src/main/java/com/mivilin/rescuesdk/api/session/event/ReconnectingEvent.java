package com.mivilin.rescuesdk.api.session.event;

import com.mivilin.rescuesdk.api.session.Session;

/**
 * The connection was lost and reconnecting has started.
 */
public class ReconnectingEvent extends ConnectionStateEvent {
    public ReconnectingEvent(Session session) {
        super(session);
    }
}
