/*
 * An object that tries to reconnect and reports the outcome to a listener.
 */
package com.mivilin.rescuesdk.internal.comm.common;

public interface Reconnectable {
    void reconnect(ReconnectListener reconnectListener);
}
