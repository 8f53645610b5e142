package com.mivilin.rescuesdk.api.session.event;

import com.mivilin.rescuesdk.api.session.Session;

/**
 * The API key is disabled.
 */
public class ApiKeyDisabledEvent extends WebsiteErrorEvent {
    public ApiKeyDisabledEvent(Session session) {
        super(session);
    }
}
