/*
 * One session state: connect and disconnect handling plus an optional task run on entry.
 */
package com.mivilin.rescuesdk.internal.session;

import com.mivilin.rescuesdk.internal.session.init.SessionDescriptor;

public interface State {
    void connect(SessionDescriptor descriptor);
    void connect(SessionConfigInternal config);
    void disconnect();
    Runnable task();
}
