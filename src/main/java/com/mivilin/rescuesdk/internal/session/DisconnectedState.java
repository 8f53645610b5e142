/*
 * Both connect overloads throw IllegalStateException with DETAIL_MESSAGE, disconnect does nothing,
 * and task returns null, leaving nothing to run.
 */
package com.mivilin.rescuesdk.internal.session;

import com.mivilin.rescuesdk.internal.session.init.SessionDescriptor;

public class DisconnectedState implements State {

    public static final String DETAIL_MESSAGE = "Can not perform this operation on this session instance (DisconnectedState)";

    @Override
    public void connect(final SessionConfigInternal sessionConfigInternal) {
        throw new IllegalStateException (DETAIL_MESSAGE);
    }

    @Override
    public void connect(final SessionDescriptor sessionDescriptor) {
        throw new IllegalStateException (DETAIL_MESSAGE);
    }

    // Disconnection is acceptable in disconnected state
    @Override
    public void disconnect() {
    }

    @Override
    public Runnable task() {
        return null;
    }
}
