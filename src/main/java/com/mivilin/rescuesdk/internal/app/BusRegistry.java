/*
 * Maps session ids to the dispatcher injected into each instance, so code holding only a session
 * id can reach that session's bus through forSession. An instance adds its bus on ConnectedEvent
 * and removes the entry on DisconnectedEvent, using the id it remembered at connect.
 */
package com.mivilin.rescuesdk.internal.app;

import com.annimon.stream.Optional;
import com.google.inject.Inject;
import com.mivilin.rescuesdk.api.eventbus.EventDispatcher;
import com.mivilin.rescuesdk.api.eventbus.Subscribe;
import com.mivilin.rescuesdk.api.session.event.ConnectedEvent;
import com.mivilin.rescuesdk.api.session.event.DisconnectedEvent;
import com.mivilin.rescuesdk.internal.session.SessionImpl;

import java.util.HashMap;
import java.util.Map;

public class BusRegistry {
    private final static Map<String, EventDispatcher> INSTANCES = new HashMap<>();

    private String sessionId;
    private EventDispatcher bus;

    @Inject
    public BusRegistry(EventDispatcher bus) {
        this.bus = bus;
    }

    @Subscribe
    public void onConnected(ConnectedEvent event) {
        SessionImpl session = (SessionImpl) event.getSession();
        sessionId = session.getDescriptor().getSessionId();
        INSTANCES.put(sessionId, bus);
    }

    @Subscribe
    public void onDisconnected(DisconnectedEvent event) {
        // With no prior connect, sessionId is null, and removing a null key from the HashMap does
        // nothing.
        INSTANCES.remove(sessionId);
    }

    public static Optional<EventDispatcher> forSession(String sessionId) {
        return Optional.ofNullable(INSTANCES.get(sessionId));
    }
}
