/*
 * Single hook that asks for remote view permission, answering through an
 * RcPermissionRequestor.Callback.
 */
package com.mivilin.rescuesdk.internal.streaming;

public interface RemoteViewPermissionStrategy {
    void askPermission(RcPermissionRequestor.Callback callback);
}
