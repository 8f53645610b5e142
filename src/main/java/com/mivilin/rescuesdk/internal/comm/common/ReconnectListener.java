/*
 * Receives the outcome of a reconnect attempt: success, or failure with its cause.
 */
package com.mivilin.rescuesdk.internal.comm.common;

public interface ReconnectListener {

    void onReconnected();

    void onReconnectFailed(Exception cause);
}
