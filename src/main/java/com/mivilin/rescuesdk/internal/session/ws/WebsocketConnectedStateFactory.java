/*
 * Builds WebsocketConnectedState objects for a session and its descriptor, giving each one the
 * injected SessionMediator and the session's internal event bus.
 */
package com.mivilin.rescuesdk.internal.session.ws;

import com.google.inject.Inject;
import com.mivilin.rescuesdk.internal.session.ConnectingStateFactory;
import com.mivilin.rescuesdk.internal.session.SessionImpl;
import com.mivilin.rescuesdk.internal.session.State;
import com.mivilin.rescuesdk.internal.session.init.SessionDescriptor;

public class WebsocketConnectedStateFactory implements ConnectingStateFactory {

    private SessionMediator sessionMediator;

    @Inject
    public WebsocketConnectedStateFactory(final SessionMediator sessionMediator) {
        this.sessionMediator = sessionMediator;
    }

    @Override
    public State create(final SessionImpl session, final SessionDescriptor descriptor) {
        // Every state made by one factory shares the same mediator instance.
        return new WebsocketConnectedState(session, descriptor, sessionMediator, session.getInternalEventBus());
    }
}
