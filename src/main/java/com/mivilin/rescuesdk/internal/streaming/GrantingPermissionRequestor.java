package com.mivilin.rescuesdk.internal.streaming;

/**
 * Permission requestor which doesn't require user interaction.
 * (Permissions are granted, mean it is not affected by user settings.)
 */
public final class GrantingPermissionRequestor implements RcPermissionRequestor {
    @Override
    public void askPermissionForControl(RcPermissionRequestor.Callback callback) {
        // Grants at once, inside the call. onDenied is never invoked, for control or for view.
        callback.onGranted();
    }

    @Override
    public void askPermissionForView(RcPermissionRequestor.Callback callback) {
        callback.onGranted();
    }
}
