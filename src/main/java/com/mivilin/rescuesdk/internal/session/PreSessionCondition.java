package com.mivilin.rescuesdk.internal.session;

import com.mivilin.rescuesdk.internal.session.init.SessionDescriptor;

/**
 * A condition checked after the descriptor arrives and before connecting goes on.
 */
public interface PreSessionCondition {

    /**
     * May block until the user answers. False stops the session.
     */
    boolean enforce(SessionDescriptor descriptor);
}
