package com.mivilin.rescuesdk.internal.session.init;

import com.mivilin.rescuesdk.internal.app.ComponentInfo;

/**
 *  Factory for {@link SessionRequest} instances.
 */
public interface SessionRequestFactory {

    /**
     * @param sessionType the session type of the request
     * @param componentInfo additional information about the request origin
     * @return a {@link SessionRequest} instance
     */
    SessionRequest create(byte sessionType, ComponentInfo componentInfo);
}
