/*
 * A session state whose task opens the websocket through the shared SessionMediator at the
 * descriptor's URL, and whose disconnect hands over to the mediator as a user-initiated close.
 */
package com.mivilin.rescuesdk.internal.session.ws;

import com.mivilin.rescuesdk.api.eventbus.EventDispatcher;
import com.mivilin.rescuesdk.internal.session.BaseState;
import com.mivilin.rescuesdk.internal.session.SessionImpl;
import com.mivilin.rescuesdk.internal.session.init.SessionDescriptor;

public class WebsocketConnectedState extends BaseState {

    private final SessionImpl session;
    private final SessionDescriptor descriptor;
    private final EventDispatcher bus;
    private SessionMediator sessionMediator;

    public WebsocketConnectedState(final SessionImpl session,
                                   final SessionDescriptor descriptor,
                                   final SessionMediator sessionMediator,
                                   final EventDispatcher bus) {
        this.session = session;
        this.descriptor = descriptor;
        this.bus = bus;
        this.sessionMediator = sessionMediator;
    }

    @Override
    public Runnable task() {
        // The connect call runs only when the returned task runs, not when the state is built.
        return () -> sessionMediator.connect(descriptor.getWebsocketUrl());
    }

    @Override
    public void disconnect() {
        // The mediator then dispatches SessionClosedByUserEvent and sends ClientDisconnecting
        // before tearing down.
        sessionMediator.onUserDisconnect();
    }

}
