package com.mivilin.rescuesdk.api.session.event;

import com.mivilin.rescuesdk.api.session.Session;

/**
 * The session has started connecting. Not final: AgreementNeededEvent extends it.
 */
public class ConnectingEvent extends ConnectionStateEvent {
    public ConnectingEvent(Session session) {
        super(session);
    }
}
