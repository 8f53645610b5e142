package com.mivilin.rescuesdk.api.session.event;

import com.mivilin.rescuesdk.api.session.Session;

/**
 * The request carried no package name.
 */
public class PackageNameMissingEvent extends WebsiteErrorEvent {
    public PackageNameMissingEvent(Session session) {
        super(session);
    }
}
