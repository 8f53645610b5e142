/*
 * The media part of a websocket session: a set of payload handlers, plus start and stop on a
 * channel.
 */
package com.mivilin.rescuesdk.internal.session.ws;

import java.util.Set;

import rescueProtocol.Payload;

public interface WebsocketMediaModule {

    Set<Payload.Visitor> handlers();

    void start(final Comm2 comm);

    void stop();
}
