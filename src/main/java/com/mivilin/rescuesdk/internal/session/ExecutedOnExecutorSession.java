package com.mivilin.rescuesdk.internal.session;

import com.mivilin.rescuesdk.api.eventbus.EventDispatcher;
import com.mivilin.rescuesdk.api.ext.Extension;
import com.mivilin.rescuesdk.api.session.Session;
import com.mivilin.rescuesdk.api.session.config.SessionConfig;

import java.util.concurrent.ExecutorService;

/**
 * The Session handed to the SDK's parts: connect and disconnect run on the session executor, so a
 * caller never blocks on the state machine. The bus and the extensions are read directly.
 */
public class ExecutedOnExecutorSession implements Session {

    private final SessionImpl session;
    private final ExecutorService executor;

    public ExecutedOnExecutorSession(SessionImpl session, ExecutorService executor) {
        this.session = session;
        this.executor = executor;
    }

    @Override
    public void connect(final SessionConfig sessionConfig) {
        executor.execute(() -> session.connect(sessionConfig));
    }

    @Override
    public void disconnect() {
        executor.execute(session::disconnect);
    }

    @Override
    public EventDispatcher getEventBus() {
        return session.getEventBus();
    }

    @Override
    public <T extends Extension> T getExtension(Class<T> extensionClass) {
        return session.getExtension(extensionClass);
    }
}
