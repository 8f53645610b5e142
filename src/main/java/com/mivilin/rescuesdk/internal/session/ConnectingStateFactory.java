/*
 * Builds the State a SessionImpl enters once a session descriptor is available.
 */
package com.mivilin.rescuesdk.internal.session;

import com.mivilin.rescuesdk.internal.session.init.SessionDescriptor;

public interface ConnectingStateFactory {
    State create(SessionImpl session, SessionDescriptor sessionDescriptor);
}
