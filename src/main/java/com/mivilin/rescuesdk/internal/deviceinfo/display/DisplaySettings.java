/*
 * Read-only view of two system display settings: brightness mode and screen timeout.
 */
package com.mivilin.rescuesdk.internal.deviceinfo.display;

public interface DisplaySettings {

    boolean isAutomaticBrightness();

    long getScreenTimeout();

}
