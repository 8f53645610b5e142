package com.mivilin.rescuesdk.internal.streaming.inapp;

import com.mivilin.rescuesdk.internal.permission.PermissionHandler;
import com.mivilin.rescuesdk.internal.streaming.EventInjector;
import com.mivilin.rescuesdk.internal.streaming.GrantingPermissionRequestor;
import com.mivilin.rescuesdk.internal.streaming.RcPermissionRequestor;
import com.mivilin.rescuesdk.internal.streaming.ScreenStreamRemoteControlMethod;
import com.mivilin.rescuesdk.internal.streaming.ScreenshotProvider;
import com.mivilin.rescuesdk.internal.streaming.eventinjection.JavaInjectorAdapter;
import com.mivilin.rescuesdk.internal.streaming.exceptions.RcCreationFailure;
import com.mivilin.rescuesdk.internal.streaming.inapp.viewmanager.ViewManager;
import com.mivilin.rescuesdk.internal.streaming.remoteinput.DirectInputHandler;
import com.mivilin.rescuesdk.internal.streaming.remoteinput.KeycodeTranslator;
import com.mivilin.rescuesdk.internal.streaming.remoteinput.RemoteInputHandler;
import com.mivilin.rescuesdk.internal.streaming.whiteboard.DefaultWhiteboardCanvasProvider;
import com.mivilin.rescuesdk.internal.streaming.whiteboard.InAppWhiteboard;
import com.mivilin.rescuesdk.internal.streaming.whiteboard.MainThreadWhiteboard;
import com.mivilin.rescuesdk.internal.streaming.whiteboard.Whiteboard;
import com.mivilin.rescuesdk.internal.util.system.SystemClockWrapperImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * Remote control mode. The screen comes from the shared InAppRCProvider, while input goes through
 * InAppEventInjector, which injects via the system InputManager rather than through InAppRC.
 */
public class InAppRcMethod implements ScreenStreamRemoteControlMethod {
    public InAppRcMethod() {
    }

    @Override
    public ScreenshotProvider createScreenProvider() throws RcCreationFailure {
        return InAppRCProvider.getInstance();
    }

    @Override
    public List<RemoteInputHandler> createInputHandlers() throws RcCreationFailure {
        // Each call builds new injectors. JavaInjectorAdapter turns the remote key and touch codes
        // into Android actions before they reach InAppEventInjector.
        EventInjector javaInjector = new InAppEventInjector();
        JavaInjectorAdapter injector = new JavaInjectorAdapter(javaInjector, new SystemClockWrapperImpl());
        KeycodeTranslator mKeycodeTranslator = new KeycodeTranslator();

        List<RemoteInputHandler> remoteInputHandlers = new ArrayList<RemoteInputHandler>();
        remoteInputHandlers.add(new DirectInputHandler(injector, mKeycodeTranslator));
        return remoteInputHandlers;
    }

    @Override
    public RcPermissionRequestor createRcPermissionRequestor() throws RcCreationFailure {
        return new GrantingPermissionRequestor();
    }

    @Override
    public Whiteboard createWhiteboard(PermissionHandler permissionHandler) throws RcCreationFailure {
        // The whiteboard uses the provider's ViewManager, so it draws over the same views that are
        // captured.
        ViewManager viewManager = InAppRCProvider.getInstance().getViewManager();
        InAppWhiteboard inAppWhiteboard = new InAppWhiteboard(viewManager, new DefaultWhiteboardCanvasProvider());
        return new MainThreadWhiteboard(inAppWhiteboard);
    }
}
