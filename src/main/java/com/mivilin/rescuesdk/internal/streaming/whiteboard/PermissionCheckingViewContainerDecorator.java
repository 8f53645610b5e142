/*
 * Forwards view adds and removals to another ViewContainer only while the app may draw overlays,
 * and tracks with one flag whether a view is attached so repeated adds or removes are dropped;
 * layout updates always pass through.
 */
package com.mivilin.rescuesdk.internal.streaming.whiteboard;

import android.content.Context;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

public class PermissionCheckingViewContainerDecorator implements ViewContainer {

    private final ViewContainer viewContainer;
    private final Context context;
    private boolean viewAttached;

    public PermissionCheckingViewContainerDecorator(final ViewContainer viewContainer, final Context context) {
        this.viewContainer = viewContainer;
        this.context = context;
    }

    @Override
    public void addView(View view, ViewGroup.LayoutParams params) {
        if (hasPermission() && !viewAttached) {
            viewAttached = true;
            viewContainer.addView(view, params);
        }
    }

    @Override
    public void updateViewLayout(View view, ViewGroup.LayoutParams params) {
        viewContainer.updateViewLayout(view, params);
    }

    @Override
    public void removeView(View view) {
        // If overlay permission is revoked while a view is attached, the removal is skipped and
        // the flag stays set, so later adds are ignored too.
        if (hasPermission() && viewAttached) {
            viewContainer.removeView(view);
            viewAttached = false;
        }
    }

    private boolean hasPermission() {
        return Settings.canDrawOverlays(context);
    }
}
