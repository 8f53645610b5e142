package com.mivilin.rescuesdk.api.session.event;

import com.mivilin.rescuesdk.api.session.Session;

/**
 * The session is open and waits for a technician to pick it up.
 */
public class WaitingForTechnicianEvent extends ConnectionStateEvent {
    public WaitingForTechnicianEvent(Session session) {
        super(session);
    }
}
