/*
 * Connects media projection capture to the remote-view method base class: the injected screen
 * provider acts as the screen source and also creates the permission requestor that supplies its
 * projection.
 */
package com.mivilin.rescuesdk.internal.streaming.mediaprojection;

import android.content.Context;

import com.google.inject.Inject;
import com.mivilin.rescuesdk.internal.streaming.RcPermissionRequestor;
import com.mivilin.rescuesdk.internal.streaming.RescueAppRcMethodImpl;
import com.mivilin.rescuesdk.internal.streaming.exceptions.RcCreationFailure;
import com.mivilin.rescuesdk.internal.streaming.remoteinput.RemoteInputHandler;

import java.util.List;

public class MediaProjectionRemoteViewMethod extends RescueAppRcMethodImpl {
    private final MediaProjectionScreenProvider mediaProjectionScreenProvider;

    @Inject
    public MediaProjectionRemoteViewMethod(Context context,
                                           MediaProjectionScreenProvider mediaProjectionScreenProvider) {
        super(context);
        this.mediaProjectionScreenProvider = mediaProjectionScreenProvider;
    }

    @Override
    public MediaProjectionScreenProvider createScreenProvider() throws RcCreationFailure {
        // Returns the same injected instance on every call instead of building a new one.
        return mediaProjectionScreenProvider;
    }

    @Override
    public RcPermissionRequestor createRcPermissionRequestor() throws RcCreationFailure {
        // When this requestor's permission is granted, the projection goes to this same provider,
        // which then creates its capture display.
        return mediaProjectionScreenProvider.createPermissionRequestor();
    }

    @Override
    public String getName() {
        return "Media projection";
    }

    @Override
    public List<RemoteInputHandler> createInputHandlers() throws RcCreationFailure {
        // Returns null instead of a list, so this method supplies no remote input handlers.
        return null;
    }
}
