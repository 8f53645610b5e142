/*
 * Base for remote control methods that share one whiteboard construction and derive availability
 * and event injection support from the subclass's factories. isAvailable and hasEventInjection
 * work by actually calling the factories and treating any RcCreationFailure as unsupported, so
 * each check builds and discards components. The overridden methods here are final, which leaves
 * subclasses to supply the name and the remaining factories.
 */
package com.mivilin.rescuesdk.internal.streaming;

import android.content.Context;
import android.os.Build;
import android.view.WindowManager;

import com.google.inject.Inject;
import com.mivilin.rescuesdk.internal.permission.PermissionHandler;
import com.mivilin.rescuesdk.internal.streaming.exceptions.RcCreationFailure;
import com.mivilin.rescuesdk.internal.streaming.remoteinput.RemoteInputHandler;
import com.mivilin.rescuesdk.internal.streaming.whiteboard.DefaultWhiteboardParams;
import com.mivilin.rescuesdk.internal.streaming.whiteboard.PermissionCheckingViewContainerDecorator;
import com.mivilin.rescuesdk.internal.streaming.whiteboard.PermissionRequestingWhiteboardDecorator;
import com.mivilin.rescuesdk.internal.streaming.whiteboard.SystemOverlayWhiteboard;
import com.mivilin.rescuesdk.internal.streaming.whiteboard.ViewContainer;
import com.mivilin.rescuesdk.internal.streaming.whiteboard.ViewContainerImpl;
import com.mivilin.rescuesdk.internal.streaming.whiteboard.Whiteboard;

import java.util.List;

public abstract class RescueAppRcMethodImpl implements RescueAppRcMethod{

    private final Context context;

    @Inject
    public RescueAppRcMethodImpl(Context context) {
        this.context = context;
    }

    /**
     * Builds a system overlay whiteboard over a ViewContainerImpl on the window manager; on API 23
     * (M) and above both layers get permission decorators, with the container check inside and the
     * permission-requesting whiteboard outermost.
     */
    @Override
    public final Whiteboard createWhiteboard(PermissionHandler permissionHandler) {
        final DefaultWhiteboardParams whiteboardParams = new DefaultWhiteboardParams(context);
        final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        ViewContainer viewContainer = new ViewContainerImpl(windowManager);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            viewContainer = new PermissionCheckingViewContainerDecorator(viewContainer, context);
        }

        Whiteboard whiteboard = new SystemOverlayWhiteboard(context, viewContainer, whiteboardParams);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            whiteboard = new PermissionRequestingWhiteboardDecorator(whiteboard, context, permissionHandler);
        }

        return whiteboard;
    }

    @Override
    public final boolean isAvailable(final PermissionHandler permissionHandler) {
        try {
            //trying to create all components
            //if any fails, this method always returns false
            createScreenProvider();
            createInputHandlers();
            //this one usually doesn't throw anything
            createWhiteboard(permissionHandler);
            createRcPermissionRequestor();

            // Reached only if all four factories returned without RcCreationFailure; their results
            // are discarded, and exceptions of other types propagate to the caller.
            return true;
        } catch (RcCreationFailure creationFailure) {
            return false;
        }
    }

    @Override
    public final boolean hasEventInjection() {
        try {
            final List<RemoteInputHandler> remoteInputHandlers = createInputHandlers();
            // A null or empty handler list counts as no event injection, just like a creation
            // failure.
            return remoteInputHandlers != null && !remoteInputHandlers.isEmpty();
        } catch (RcCreationFailure creationFailure) {
            return false;
        }
    }
}
