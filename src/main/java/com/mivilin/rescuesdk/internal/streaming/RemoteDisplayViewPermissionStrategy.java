/*
 * Forwards the caller's callback to the requestor's view request, so the grant or denial reaches
 * the callback unchanged.
 */
package com.mivilin.rescuesdk.internal.streaming;

public class RemoteDisplayViewPermissionStrategy implements RemoteViewPermissionStrategy {

    private final RcPermissionRequestor rcPermissionRequestor;

    public RemoteDisplayViewPermissionStrategy(RcPermissionRequestor rcPermissionRequestor) {
        this.rcPermissionRequestor = rcPermissionRequestor;
    }

    @Override
    public void askPermission(RcPermissionRequestor.Callback callback) {
        // Asks for viewing, where the control strategy calls askPermissionForControl.
        rcPermissionRequestor.askPermissionForView(callback);
    }
}
