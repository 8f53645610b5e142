package com.mivilin.rescuesdk.internal.eula.event;

import com.mivilin.rescuesdk.api.session.Session;
import com.mivilin.rescuesdk.api.session.event.ConnectingEvent;
import com.mivilin.rescuesdk.internal.eula.Agreement;

/**
 * This event contains the agreement which needs to be agreed with by the Rescue SDK client
 */
public class AgreementNeededEvent extends ConnectingEvent {

    /**
     * Exposed directly so the receiver can read the EULA and terms URLs, then accept or decline.
     */
    public final Agreement agreement;

    public AgreementNeededEvent(Agreement agreement, Session session) {
        super(session);
        this.agreement = agreement;
    }
}
