package com.mivilin.rescuesdk.internal.permission;

import java.util.List;

/**
 * Grants everything without asking. The listener is called synchronously with true.
 */
public class RuntimePermissionAcceptor implements PermissionHandler {

    @Override
    public void requestPermissions(final RuntimePermissionListener listener, final List<String> permission) {
        listener.onResult(true);
    }

    @Override
    public boolean canObtainPermissions(final List<String> permissions) {
        return true;
    }

}
