/*
 * Tracks whether the app has any started activity by counting onActivityStarted against
 * onActivityStopped, and treats a count above zero as foreground. updateState turns the count into
 * a boolean. Only when that boolean flips does it call accept on each added listener, which
 * invokes foreground() or background() to match. accept can also be called directly to learn the
 * current state once.
 */
package com.mivilin.rescuesdk.internal.app;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class LifecycleReporterImpl implements LifecycleReporter {
    private List<LifecycleListener> clients = new ArrayList<>();
    private AtomicInteger foregroundActivityCounter = new AtomicInteger();
    /**
     * Starts false, so accept reports background until the first activity starts.
     */
    private boolean foreground;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        foregroundActivityCounter.incrementAndGet();
        updateState();
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        foregroundActivityCounter.decrementAndGet();
        updateState();
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    private void updateState() {
        boolean nextForeground = foreground;
        int counter = foregroundActivityCounter.get();
        // Only the edges flip the state: leaving the foreground needs the count at 0, and entering
        // needs exactly 1. For example, if activity B starts before A stops, the count goes 1, 2,
        // 1 and no listener is notified.
        if (foreground) {
            if (counter == 0) {
                nextForeground = false;
            }
        } else {
            if (counter == 1) {
                nextForeground = true;
            }
        }
        if (nextForeground != foreground) {
            foreground = nextForeground;
            for (LifecycleListener client : clients) {
                accept(client);
            }
        }
    }

    @Override
    public void accept(LifecycleListener listener) {
        if (foreground) {
            listener.foreground();
        } else {
            listener.background();
        }
    }

    @Override
    public void addListener(LifecycleListener listener) {
        clients.add(listener);
    }

    @Override
    public void removeListener(LifecycleListener listener) {
        clients.remove(listener);
    }
}
