/*
 * Adds a name, an availability check against a PermissionHandler and an event injection flag to
 * screen-stream methods.
 */
package com.mivilin.rescuesdk.internal.streaming;

import com.mivilin.rescuesdk.internal.permission.PermissionHandler;

public interface RescueAppRcMethod extends ScreenStreamRemoteControlMethod{
    String getName();
    boolean isAvailable(PermissionHandler permissionHandler);
    boolean hasEventInjection();
}
