package com.mivilin.rescuesdk.api.session.event;

import com.mivilin.rescuesdk.api.session.Session;

/**
 * The PIN code is not valid for this session type.
 */
public class InvalidPinCodeForSessionTypeEvent extends WebsiteErrorEvent {
    public InvalidPinCodeForSessionTypeEvent(Session session) {
        super(session);
    }
}
