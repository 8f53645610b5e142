package com.mivilin.rescuesdk.internal.session;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.mivilin.rescuesdk.api.eventbus.EventDispatcher;
import com.mivilin.rescuesdk.api.session.event.DisconnectedEvent;

/**
 * First state of a connected session: it waits for the config, then moves on to fetching the
 * session descriptor. A disconnect before that only reports the session as disconnected.
 */
public class InitialState extends BaseState {

    interface Factory {
        State create(SessionImpl session);
    }

    private final DescriptorAcquiringState.Factory descriptorAcquiringStateFactory;
    private final EventDispatcher internalBus;
    private final SessionImpl session;

    @Inject
    public InitialState(DescriptorAcquiringState.Factory descriptorAcquiringStateFactory,
                        EventDispatcher internalBus,
                        @Assisted SessionImpl session) {
        this.descriptorAcquiringStateFactory = descriptorAcquiringStateFactory;
        this.internalBus = internalBus;
        this.session = session;
    }

    @Override
    public void connect(SessionConfigInternal config) {
        session.setState(descriptorAcquiringStateFactory.create(session, config));
    }

    @Override
    public void disconnect() {
        internalBus.dispatch(new DisconnectedEvent(session));
    }
}
