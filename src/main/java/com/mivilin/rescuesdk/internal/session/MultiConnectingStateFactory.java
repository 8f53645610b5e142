package com.mivilin.rescuesdk.internal.session;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.mivilin.rescuesdk.internal.session.init.SessionDescriptor;
import com.mivilin.rescuesdk.internal.session.ws.SessionMediator;
import com.mivilin.rescuesdk.internal.session.ws.WebsocketConnectedStateFactory;

/**
 * Picks the transport the descriptor offers: the websocket when it names a WebsocketUrl, else the
 * gateways of its gateway list. Only the chosen transport's parts are built.
 */
public class MultiConnectingStateFactory implements ConnectingStateFactory {

    private final Provider<SessionMediator> sessionMediatorProvider;
    private final Provider<GatewayConnectedState.Factory> gatewayConnectedStateFactoryProvider;

    @Inject
    public MultiConnectingStateFactory(Provider<SessionMediator> sessionMediatorProvider,
                                       Provider<GatewayConnectedState.Factory> gatewayConnectedStateFactoryProvider) {
        this.sessionMediatorProvider = sessionMediatorProvider;
        this.gatewayConnectedStateFactoryProvider = gatewayConnectedStateFactoryProvider;
    }

    @Override
    public State create(SessionImpl session, SessionDescriptor sessionDescriptor) {
        final String websocketUrl = sessionDescriptor.getWebsocketUrl();
        if (websocketUrl != null && !websocketUrl.isEmpty()) {
            final SessionMediator sessionMediator = sessionMediatorProvider.get();
            // The mediator ends the session when reconnecting fails, which it learns from the bus.
            session.getInternalEventBus().add(sessionMediator);
            return new WebsocketConnectedStateFactory(sessionMediator).create(session, sessionDescriptor);
        }
        return gatewayConnectedStateFactoryProvider.get().create(session, sessionDescriptor);
    }
}
