package com.mivilin.rescuesdk.internal.comm;

/**
 * Serves one data socket connection.
 */
public interface RescueClient extends Disconnectable {

    void start();
}
