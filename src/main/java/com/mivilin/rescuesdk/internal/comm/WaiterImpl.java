/*
 * Sleeps the calling thread. An interrupt ends the wait early and is caught here without being
 * rethrown.
 */
package com.mivilin.rescuesdk.internal.comm;

public class WaiterImpl implements Waiter {

    @Override
    public void waitMillis(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException ignored) {

        }
    }
}
