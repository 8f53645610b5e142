/*
 * Holds reconnectables, asks them to reconnect repeatedly at a fixed delay, and can cancel those
 * attempts.
 */
package com.mivilin.rescuesdk.internal.comm.common;

public interface Reconnector {

    void addReconnectable(Reconnectable reconnectable);

    void removeReconnectable(Reconnectable reconnectable);

    void startReconnectAttempts(long delayMillis);

    boolean cancel();
}
