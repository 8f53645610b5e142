package com.mivilin.rescuesdk.internal.comm.common;

/**
 * This class is an extra layer on top of {@link Reconnector} that handles particular needs of
 * scheduling. It has single responsibility: to manage the periodic execution of Reconnector's tasks.
 */
public interface ReconnectScheduler {

  /**
   * Start reconnecting
   */
  void startReconnecting();

  /**
   * Stops the reconnect expiry timer
   */
  void stopReconnecting();

  /**
   * Cancels all reconnect attempts, the execution can't be resumed.
   */
  void cancel();

  /**
   * Builds one scheduler per Reconnector.
   */
  interface Factory {
    ReconnectScheduler create(Reconnector reconnector);
  }
}
