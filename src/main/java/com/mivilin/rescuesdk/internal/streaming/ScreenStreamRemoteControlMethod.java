package com.mivilin.rescuesdk.internal.streaming;

import com.mivilin.rescuesdk.internal.permission.PermissionHandler;
import com.mivilin.rescuesdk.internal.streaming.exceptions.RcCreationFailure;
import com.mivilin.rescuesdk.internal.streaming.remoteinput.RemoteInputHandler;
import com.mivilin.rescuesdk.internal.streaming.whiteboard.Whiteboard;

import java.util.List;

public interface ScreenStreamRemoteControlMethod extends RemoteControlMethod{

    /**
     * Must not hold hard reference to permissionHandler or any of its inner members
     * otherwise memory leaks possible !!!
     * Also there will be unregistering and registering logic between them so this might
     * cause problems if both an instance of whiteboard and permissionHandler handles configuration changes
     *
     * @param permissionHandler
     * @return
     */
    Whiteboard createWhiteboard(PermissionHandler permissionHandler) throws RcCreationFailure;

    /**
     * Any of these may throw RcCreationFailure, which the availability checks treat as "method not
     * usable".
     */
    ScreenshotProvider createScreenProvider() throws RcCreationFailure;

    List<RemoteInputHandler> createInputHandlers() throws RcCreationFailure;
}
