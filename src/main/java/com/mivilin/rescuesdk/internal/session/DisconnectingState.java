/*
 * Every State call is answered only by a warning to the external logger: both connect overloads
 * and disconnect report that the session is already disconnecting, and task returns null, leaving
 * nothing to run.
 */
package com.mivilin.rescuesdk.internal.session;

import com.mivilin.rescuesdk.internal.session.init.SessionDescriptor;
import com.mivilin.rescuesdk.internal.util.log.ExternalLoggerFactory;

import org.slf4j.Logger;

public class DisconnectingState implements State {

    private final Logger externalLogger = ExternalLoggerFactory.getLogger(getClass());

    @Override
    public void connect(final SessionConfigInternal sessionConfigInternal) {
        externalLogger.warn("This session instance is already disconnecting");
    }

    @Override
    public void connect(final SessionDescriptor sessionDescriptor) {
        externalLogger.warn("This session instance is already disconnecting");
    }

    @Override
    public void disconnect() {
      externalLogger.warn("This session instance is already disconnecting");
    }

    @Override
    public Runnable task() {
        return null;
    }
}
