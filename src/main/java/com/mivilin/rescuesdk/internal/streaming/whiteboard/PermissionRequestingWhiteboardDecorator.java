/*
 * Puts an overlay-permission gate in front of another Whiteboard: turning the pointer on or
 * starting drawing asks for SYSTEM_ALERT_WINDOW when Settings.canDrawOverlays is false, pencil
 * down and move are dropped without that permission, and pencil up, clear, create and turning the
 * pointer off always pass through.
 */
package com.mivilin.rescuesdk.internal.streaming.whiteboard;

import android.Manifest;
import android.content.Context;
import android.provider.Settings;

import com.mivilin.rescuesdk.internal.permission.PermissionHandler;

import java.util.ArrayList;
import java.util.List;

public class PermissionRequestingWhiteboardDecorator implements Whiteboard {

    private final Context context;
    private final PermissionHandler permissionHandler;
    private final Whiteboard whiteboard;
    private volatile boolean togglePointerRequested;

    public PermissionRequestingWhiteboardDecorator(final Whiteboard whiteboard, final Context context,
            final PermissionHandler permissionHandler) {
        this.whiteboard = whiteboard;
        this.context = context;
        this.permissionHandler = permissionHandler;
    }

    @Override
    public void onCreate() {
        whiteboard.onCreate();
    }

    @Override
    public void togglePointer(final boolean pointerOn) {
        // Stored before any request so the grant callback, which may run later, applies the latest
        // requested state: if the pointer is turned off while permission is pending, the callback
        // forwards false.
        this.togglePointerRequested = pointerOn;

        if (pointerOn) {
            requestPermissionIfNeeded(() -> this.whiteboard.togglePointer(this.togglePointerRequested));
        } else {
            whiteboard.togglePointer(false);
        }
    }

    @Override
    public void onPencilDown(int x, int y) {
        if (hasPermission()) {
            whiteboard.onPencilDown(x, y);
        }
    }

    @Override
    public void onPencilMoveTo(int x, int y) {
        if (hasPermission()) {
            whiteboard.onPencilMoveTo(x, y);
        }
    }

    @Override
    public void onPencilUp() {
        whiteboard.onPencilUp();
    }

    @Override
    public void onClear() {
        whiteboard.onClear();
    }

    @Override
    public void onDrawingOn() {
        // No follow-up action is passed, and onDrawingOn is forwarded at once whether or not
        // permission is granted.
        requestPermissionIfNeeded(null);
        whiteboard.onDrawingOn();
    }

    /**
     * Runs action right away when permission is already held; otherwise only if the handler
     * reports a grant. A null action is allowed.
     */
    private void requestPermissionIfNeeded(Runnable action) {
        if (!hasPermission()) {
            List<String> permissions = new ArrayList<>();
            permissions.add(Manifest.permission.SYSTEM_ALERT_WINDOW);
            permissionHandler.requestPermissions(
                    granted -> {
                        if (granted && action != null) {
                            action.run();
                        }
                    },
                    permissions);
        } else if (action != null) {
            action.run();
        }
    }

    private boolean hasPermission() {
        return Settings.canDrawOverlays(context);
    }

}
