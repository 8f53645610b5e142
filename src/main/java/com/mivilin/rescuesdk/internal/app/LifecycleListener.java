/*
 * Callback pair told whether the app is in the background or foreground.
 */
package com.mivilin.rescuesdk.internal.app;

public interface LifecycleListener {
    void background();

    void foreground();
}
