package com.mivilin.rescuesdk.internal.streaming.inapp;

import com.mivilin.rescuesdk.internal.permission.PermissionHandler;
import com.mivilin.rescuesdk.internal.streaming.GrantingPermissionRequestor;
import com.mivilin.rescuesdk.internal.streaming.RcPermissionRequestor;
import com.mivilin.rescuesdk.internal.streaming.ScreenStreamRemoteControlMethod;
import com.mivilin.rescuesdk.internal.streaming.ScreenshotProvider;
import com.mivilin.rescuesdk.internal.streaming.exceptions.RcCreationFailure;
import com.mivilin.rescuesdk.internal.streaming.inapp.viewmanager.ViewManager;
import com.mivilin.rescuesdk.internal.streaming.remoteinput.RemoteInputHandler;
import com.mivilin.rescuesdk.internal.streaming.whiteboard.DefaultWhiteboardCanvasProvider;
import com.mivilin.rescuesdk.internal.streaming.whiteboard.InAppWhiteboard;
import com.mivilin.rescuesdk.internal.streaming.whiteboard.MainThreadWhiteboard;
import com.mivilin.rescuesdk.internal.streaming.whiteboard.Whiteboard;

import java.util.ArrayList;
import java.util.List;

/**
 * View-only mode. It uses the same shared screen provider and whiteboard setup as InAppRcMethod,
 * but has no input handlers.
 */
public class InAppRvMethod implements ScreenStreamRemoteControlMethod {
    public InAppRvMethod() {
    }

    @Override
    public ScreenshotProvider createScreenProvider() throws RcCreationFailure {
        return InAppRCProvider.getInstance();
    }

    @Override
    public List<RemoteInputHandler> createInputHandlers() throws RcCreationFailure {

        // An empty list means no remote input is injected in this mode.
        return new ArrayList<RemoteInputHandler>();
    }

    @Override
    public RcPermissionRequestor createRcPermissionRequestor() throws RcCreationFailure {
        return new GrantingPermissionRequestor();
    }

    @Override
    public Whiteboard createWhiteboard(PermissionHandler permissionHandler) throws RcCreationFailure {
        ViewManager viewManager = InAppRCProvider.getInstance().getViewManager();
        InAppWhiteboard inAppWhiteboard = new InAppWhiteboard(viewManager, new DefaultWhiteboardCanvasProvider());
        return new MainThreadWhiteboard(inAppWhiteboard);
    }
}
