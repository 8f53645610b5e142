/*
 * Activity lifecycle callbacks that tell listeners the foreground state, once via accept or on
 * each change.
 */
package com.mivilin.rescuesdk.internal.app;

import android.app.Application;

public interface LifecycleReporter extends Application.ActivityLifecycleCallbacks {
    void accept(LifecycleListener listener);

    void addListener(LifecycleListener listener);

    void removeListener(LifecycleListener listener);
}
