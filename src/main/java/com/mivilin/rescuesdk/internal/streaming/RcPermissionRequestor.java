package com.mivilin.rescuesdk.internal.streaming;

/**
 * Interface to allow system to ask for Remote Control
 * permissions on its own way.
 */
public interface RcPermissionRequestor {

    /**
     * Invoke approval of the device, callback will be
     * notified when user responded to this request.
     *
     * @param callback callback, will be notified when permission is granted or denied
     */
    void askPermissionForControl(Callback callback);

    /**
     * Invoke approval of the device, callback will be
     * notified when user responded to this request.
     *
     * @param callback callback, will be notified when permission is granted or denied
     */
    void askPermissionForView(Callback callback);

    /**
     * Outcome of a permission request. It may fire during the ask call itself, because
     * GrantingPermissionRequestor calls onGranted synchronously.
     */
    interface Callback {
        /**
         * Will be invoked in case of user allow the Remote Control features
         */
        void onGranted();

        /**
         * Will be invoked in case of user disallow the Remote Control features
         */
        void onDenied();
    }
}
