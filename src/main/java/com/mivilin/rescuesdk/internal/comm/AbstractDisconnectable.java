/*
 * Base for components that shut down asynchronously: disconnect marks the start and hands off to
 * the subclass's requestDisconnect, and the subclass later calls dispatchDisconnected to notify
 * listeners. Completion takes effect at most once, and listeners added after it run at once on the
 * caller's thread. The listener list and the completion flag are guarded by the instance lock,
 * while callbacks run outside it.
 */
package com.mivilin.rescuesdk.internal.comm;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Thread safe.
 */
public abstract class AbstractDisconnectable implements Disconnectable {
    private List<Listener> listeners = new ArrayList<>();
    private AtomicBoolean isDisconnectStarted = new AtomicBoolean();
    /**
     * Guarded by this; once true, new listeners are not stored.
     */
    private boolean isDisconnectCompleted;

    @Override
    public void addDisconnectedListener(Listener listener) {
        boolean invokeNow = false;
        synchronized (this) {
            if (isDisconnectCompleted) {
                invokeNow = true;
            } else {
                listeners.add(listener);
            }
        }

        // If we are already closed, just call it now
        if (invokeNow) {
            listener.onDisconnected();
        }
    }

    @Override
    public synchronized boolean removeDisconnectedListener(Listener listener) {
        return this.listeners.remove(listener);
    }

    /**
     * Copies the listeners under the lock and calls them after releasing it, so a listener may
     * remove itself or register others without deadlock or concurrent modification. Later calls
     * find the flag set and notify nobody.
     */
    protected void dispatchDisconnected() {
        List<Listener> listeners = new ArrayList<>();
        synchronized (this) {
            if (!isDisconnectCompleted) {
                isDisconnectCompleted = true;
                listeners.addAll(this.listeners);
            }
        }

        for (Listener listener : listeners) {
            listener.onDisconnected();
        }
    }

    protected abstract void requestDisconnect();

    @Override
    public final void disconnect() {
        // Set before requestDisconnect so isDisconnectingStarted already reads true while the
        // subclass works; each call reaches requestDisconnect again.
        isDisconnectStarted.set(true);
        requestDisconnect();
    }

    @Override
    public boolean isDisconnectingStarted() {
        return isDisconnectStarted.get();
    }
}
