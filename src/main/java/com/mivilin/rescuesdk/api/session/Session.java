package com.mivilin.rescuesdk.api.session;

import com.mivilin.rescuesdk.api.eventbus.EventDispatcher;
import com.mivilin.rescuesdk.api.ext.Extension;
import com.mivilin.rescuesdk.api.session.config.SessionConfig;

/**
 * A remote support session. Its state and chat are reported as events on getEventBus().
 */
public interface Session {

    void connect(SessionConfig sessionConfig);

    void disconnect();

    EventDispatcher getEventBus();

    /**
     * Returns the extension registered under the given interface, or null.
     */
    <T extends Extension> T getExtension(Class<T> extensionClass);
}
