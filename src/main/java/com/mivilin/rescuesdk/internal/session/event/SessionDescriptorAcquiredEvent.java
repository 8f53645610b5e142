/*
 * Connection-state event that carries the session descriptor once it has been acquired;
 * SessionImpl stores the descriptor from it. The descriptor is exposed both as a public final
 * field and through a getter.
 */
package com.mivilin.rescuesdk.internal.session.event;

import com.mivilin.rescuesdk.api.session.Session;
import com.mivilin.rescuesdk.api.session.event.ConnectionStateEvent;
import com.mivilin.rescuesdk.internal.session.init.SessionDescriptor;

public class SessionDescriptorAcquiredEvent extends ConnectionStateEvent {
    public final SessionDescriptor descriptor;

    public SessionDescriptorAcquiredEvent(Session session, SessionDescriptor descriptor) {
        super(session);
        this.descriptor = descriptor;
    }

    public SessionDescriptor getDescriptor() {
        return this.descriptor;
    }
}
