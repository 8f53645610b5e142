package com.mivilin.rescuesdk.api.session.event;

import com.mivilin.rescuesdk.api.session.Session;

/**
 * The channel does not exist.
 */
public class NoSuchChannelEvent extends WebsiteErrorEvent {
    public NoSuchChannelEvent(Session session) {
        super(session);
    }
}
