/*
 * Pauses the calling thread for a given number of milliseconds.
 */
package com.mivilin.rescuesdk.internal.comm;

public interface Waiter {

    void waitMillis(long millis);
}
