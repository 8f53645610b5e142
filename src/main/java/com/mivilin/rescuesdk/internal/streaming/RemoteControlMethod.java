/*
 * Supplies the permission requestor for a session, or fails with RcCreationFailure.
 */
package com.mivilin.rescuesdk.internal.streaming;

import com.mivilin.rescuesdk.internal.streaming.exceptions.RcCreationFailure;

public interface RemoteControlMethod {

    RcPermissionRequestor createRcPermissionRequestor() throws RcCreationFailure;
}
