package com.mivilin.rescuesdk.internal.streaming.whiteboard;

import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

/**
 * Shows views as windows of their own through the WindowManager, e.g. the whiteboard overlay over
 * other apps.
 */
public class ViewContainerImpl implements ViewContainer {

    private final WindowManager windowManager;

    public ViewContainerImpl(WindowManager windowManager) {
        this.windowManager = windowManager;
    }

    @Override
    public void addView(View view, ViewGroup.LayoutParams params) {
        windowManager.addView(view, params);
    }

    @Override
    public void updateViewLayout(View view, ViewGroup.LayoutParams params) {
        windowManager.updateViewLayout(view, params);
    }

    @Override
    public void removeView(View view) {
        windowManager.removeView(view);
    }
}
