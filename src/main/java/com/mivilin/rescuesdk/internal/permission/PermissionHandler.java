package com.mivilin.rescuesdk.internal.permission;

import java.util.List;

public interface PermissionHandler {

    /**
     * The outcome is delivered through the listener, possibly later.
     */
    void requestPermissions(RuntimePermissionListener listener, List<String> permissions);

    boolean canObtainPermissions(List<String> permissions);

}
