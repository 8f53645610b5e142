package com.mivilin.rescuesdk.api.session.event;

import com.mivilin.rescuesdk.api.session.Session;

/**
 * No technician is available; the url points to the page the server names for this case.
 */
public class NoTechnicianAvailableEvent extends WebsiteErrorEvent {
    private final String url;

    public NoTechnicianAvailableEvent(Session session, String url) {
        super(session);
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
