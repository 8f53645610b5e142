package com.mivilin.rescuesdk.internal.session;

import com.mivilin.rescuesdk.api.session.Session;
import com.mivilin.rescuesdk.api.session.event.ConnectionStateEvent;

/**
 * Every pre-session condition passed; connecting goes on.
 */
public class AllPreconditionsSatisfiedEvent extends ConnectionStateEvent {
    public AllPreconditionsSatisfiedEvent(Session session) {
        super(session);
    }
}
