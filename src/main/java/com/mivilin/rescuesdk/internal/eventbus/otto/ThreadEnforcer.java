package com.mivilin.rescuesdk.internal.eventbus.otto;

import android.os.Looper;

/**
 * Checks the thread a bus is used from. Every register, unregister and post runs the check first.
 */
public interface ThreadEnforcer {

    /**
     * Throws IllegalStateException when the current thread is not allowed.
     */
    void enforce(Bus bus);

    /**
     * Allows every thread.
     */
    ThreadEnforcer ANY = new ThreadEnforcer() {
        @Override
        public void enforce(Bus bus) {
        }
    };

    /**
     * Allows only the main looper's thread.
     */
    ThreadEnforcer MAIN = new ThreadEnforcer() {
        @Override
        public void enforce(Bus bus) {
            if (Looper.myLooper() != Looper.getMainLooper()) {
                throw new IllegalStateException("Event bus " + bus + " accessed from non-main thread " + Looper.myLooper());
            }
        }
    };
}
