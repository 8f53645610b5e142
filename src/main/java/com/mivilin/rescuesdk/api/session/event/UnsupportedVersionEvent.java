package com.mivilin.rescuesdk.api.session.event;

import com.mivilin.rescuesdk.api.session.Session;

/**
 * The server no longer supports this SDK version.
 */
public class UnsupportedVersionEvent extends WebsiteErrorEvent {
    public UnsupportedVersionEvent(Session session) {
        super(session);
    }
}
