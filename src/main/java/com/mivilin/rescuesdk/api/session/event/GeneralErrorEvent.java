package com.mivilin.rescuesdk.api.session.event;

import com.mivilin.rescuesdk.api.session.Session;

/**
 * An error with no specific event; the message says what happened.
 */
public class GeneralErrorEvent extends ConnectionErrorEvent {
    private final String message;

    public GeneralErrorEvent(Session session, String message) {
        super(session);
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
