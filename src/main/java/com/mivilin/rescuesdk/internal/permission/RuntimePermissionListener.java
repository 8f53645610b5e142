package com.mivilin.rescuesdk.internal.permission;

public interface RuntimePermissionListener {

    /**
     * Both the pre-M path and the acceptor pass true.
     */
    void onResult(boolean success);

}
