/*
 * Forwards the caller's callback to the requestor's control request, so the grant or denial
 * reaches the callback unchanged.
 */
package com.mivilin.rescuesdk.internal.streaming;

public class RemoteDisplayControlPermissionStrategy implements RemoteViewPermissionStrategy {

    private final RcPermissionRequestor rcPermissionRequestor;

    public RemoteDisplayControlPermissionStrategy(RcPermissionRequestor rcPermissionRequestor) {
        this.rcPermissionRequestor = rcPermissionRequestor;
    }

    @Override
    public void askPermission(RcPermissionRequestor.Callback callback) {
        // Asks for control, where the view strategy calls askPermissionForView.
        rcPermissionRequestor.askPermissionForControl(callback);
    }
}
