/*
 * Internal remote control client: a streaming client that can be disconnected and follows the app
 * lifecycle. start begins remote control, and foreground and background are redeclared from the
 * lifecycle listener.
 */
package com.mivilin.rescuesdk.internal.streaming;

import com.mivilin.rescuesdk.api.streaming.StreamingClient;
import com.mivilin.rescuesdk.internal.app.LifecycleListener;
import com.mivilin.rescuesdk.internal.comm.Disconnectable;

public interface InternalRemoteControlClient
    extends StreamingClient, Disconnectable, LifecycleListener {

    /**
     * Start remote control functionality
     */
    void start();

    @Override
    void foreground();

    @Override
    void background();
}
