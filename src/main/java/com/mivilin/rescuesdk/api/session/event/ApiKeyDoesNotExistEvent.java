package com.mivilin.rescuesdk.api.session.event;

import com.mivilin.rescuesdk.api.session.Session;

/**
 * The API key is unknown.
 */
public class ApiKeyDoesNotExistEvent extends WebsiteErrorEvent {
    public ApiKeyDoesNotExistEvent(Session session) {
        super(session);
    }
}
