/*
 * Returns the root views held by the global window manager instance, for platforms that store them
 * in an ArrayList.
 */
package com.mivilin.rescuesdk.internal.streaming.inapp.viewmanager;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class Api19RootViewFinder extends WindowManagerGlobalRootViewFinder {
    @Override
    public List<View> getRootViews() {
        Object rootViewsObject = getRootViewsObjectFromWindowManagerGlobal();

        List<View> result;
        if (rootViewsObject instanceof ArrayList) {
            // The cast returns the field's own list object, not a copy.
            result = (ArrayList<View>) rootViewsObject;
        } else {
            result = new ArrayList<>();
        }

        return result;
    }
}
