package com.mivilin.rescuesdk.api.session.event;

import com.mivilin.rescuesdk.api.session.Session;

/**
 * The session-init web service refused the request.
 */
public class WebsiteErrorEvent extends ConnectionErrorEvent {
    public WebsiteErrorEvent(Session session) {
        super(session);
    }
}
