/*
 * Gives callers a session object at once, while the real internal session is created later on an
 * executor. connect dispatches a ConnectingEvent, then a background task builds the inner session
 * and connects it unless disconnect ran first. Most other calls go straight to that inner session.
 * The lock on this object is shared by the connect task, disconnect and getTrafficStats, and it
 * decides whether a disconnect reaches the inner session or is reported directly as a close.
 */
package com.mivilin.rescuesdk.internal.session;

import com.google.inject.Inject;
import com.mivilin.rescuesdk.api.eventbus.EventDispatcher;
import com.mivilin.rescuesdk.api.ext.Extension;
import com.mivilin.rescuesdk.api.session.config.SessionConfig;
import com.mivilin.rescuesdk.api.session.event.ConnectingEvent;
import com.mivilin.rescuesdk.api.session.event.DisconnectedEvent;
import com.mivilin.rescuesdk.api.session.event.SessionClosedByUserEvent;
import com.mivilin.rescuesdk.internal.chat.ChatFileTransfer;
import com.mivilin.rescuesdk.internal.chat.ChatSocketHandler;
import com.mivilin.rescuesdk.internal.comm.AggregatingTrafficCounter;
import com.mivilin.rescuesdk.internal.eventbus.ApiEventForwarder;
import com.mivilin.rescuesdk.internal.eventbus.ApiEventLogger;
import com.mivilin.rescuesdk.internal.ext.Extensions;
import com.mivilin.rescuesdk.internal.session.init.SessionDescriptor;

import java.util.Map;
import java.util.concurrent.Executor;

public class BareSession implements InternalSession {

    private final Map<Class, Object> extensions;
    /**
     * Null until the connect task has run, so the delegating methods that dereference it need that
     * task to have run first.
     */
    private InternalSession session;
    private final InternalSessionFactory internalSessionFactory;
    private EventDispatcher apiBus;
    private final EventDispatcher bus;
    private final Executor executor;
    /**
     * Set by disconnect and read by the connect task under the same lock; once it is set, an inner
     * session created afterwards is dropped and never connected.
     */
    private boolean disconnectRequested;

    @Inject
    public BareSession(
            @Extensions Map<Class, Object> extensions,
            @ApiBus EventDispatcher apiBus,
            EventDispatcher bus,
            Executor executor,
            InternalSessionFactory internalSessionFactory) {

        this.internalSessionFactory = internalSessionFactory;
        this.extensions = extensions;
        this.apiBus = apiBus;
        this.bus = bus;
        this.executor = executor;

        // The internal bus gets a forwarder built around the API bus, and only the API bus gets
        // the logger.
        bus.add(new ApiEventForwarder(apiBus));
        apiBus.add(new ApiEventLogger());
    }

    @Override
    public EventDispatcher getEventBus() {
        return apiBus;
    }

    @Override
    public EventDispatcher getInternalEventBus() {
        return bus;
    }

    @Override
    public SessionDescriptor getDescriptor() {
        return session.getDescriptor();
    }

    @Override
    public void connect(SessionDescriptor descriptor) {
        session.connect(descriptor);
    }

    @Override
    public void setState(State state) {
        session.setState(state);
    }

    @Override
    public ChatFileTransfer getChatFileTransfer() {
        return session.getChatFileTransfer();
    }

    @Override
    public ChatSocketHandler getChatRequestListener() {
        return session.getChatRequestListener();
    }

    @Override
    public AggregatingTrafficCounter getTrafficCounter() {
        return session.getTrafficCounter();
    }

    @Override
    public RescueTrafficStats getTrafficStats() {
        synchronized (this) {
            // Unlike the plain delegates, this handles a missing inner session and reports zero
            // for both counts.
            return session != null ? session.getTrafficStats() : new RescueTrafficStats(0, 0);
        }
    }

    @Override
    public void connect(SessionConfig sessionConfig) {
        bus.dispatch(new ConnectingEvent(this));
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Created outside the lock, so a slow factory does not hold up disconnect.
                InternalSession session = internalSessionFactory.create();
                synchronized(BareSession.this) {
                    if (!disconnectRequested) {
                        BareSession.this.session = session;
                        session.connect(sessionConfig);
                    }
                }
            }
        });
    }

    @Override
    public void disconnect() {
        InternalSession session;
        synchronized (this) {
            session = this.session;
            disconnectRequested = true;
        }
        if (session != null) {
            // Called outside the lock so that the inner session's own disconnect handling cannot
            // block the other locked calls here.
            session.disconnect();
        } else {
            // There is no inner session yet, so the closed-by-user event and then the disconnected
            // event are dispatched here, in that order.
            bus.dispatch(new SessionClosedByUserEvent(this));
            bus.dispatch(new DisconnectedEvent(this));
        }
    }

    @Override
    public <T extends Extension> T getExtension(Class<T> extensionClass) {
        // Unchecked cast; returns null when no extension is registered for the class.
        return (T) extensions.get(extensionClass);
    }
}
