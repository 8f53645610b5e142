/*
 * Returns the root views held by the global window manager instance, for platforms that store them
 * in a View array.
 */
package com.mivilin.rescuesdk.internal.streaming.inapp.viewmanager;

import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Api17RootViewFinder extends WindowManagerGlobalRootViewFinder {
    @Override
    public List<View> getRootViews() {
        Object rootViewsObject = getRootViewsObjectFromWindowManagerGlobal();

        List<View> result;
        if (rootViewsObject instanceof View[]) {
            // Arrays.asList wraps the array without copying it, so the list is fixed-size and
            // reads through to that array.
            result = Arrays.asList((View[]) rootViewsObject);
        } else {
            // Any other value, including null after a failed reflective read, gives an empty list.
            result = new ArrayList<>();
        }

        return result;
    }
}
