package com.mivilin.rescuesdk.api.session.event;

import com.mivilin.rescuesdk.api.session.Session;

/**
 * The request carried no API key.
 */
public class ApiKeyMissingEvent extends WebsiteErrorEvent {
    public ApiKeyMissingEvent(Session session) {
        super(session);
    }
}
