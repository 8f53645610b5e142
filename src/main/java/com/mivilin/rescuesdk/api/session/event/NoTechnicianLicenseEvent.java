package com.mivilin.rescuesdk.api.session.event;

import com.mivilin.rescuesdk.api.session.Session;

/**
 * No technician licence is available.
 */
public class NoTechnicianLicenseEvent extends WebsiteErrorEvent {
    public NoTechnicianLicenseEvent(Session session) {
        super(session);
    }
}
