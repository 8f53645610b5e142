/*
 * Supplies the list of root views currently attached to the window manager.
 */
package com.mivilin.rescuesdk.internal.streaming.inapp.viewmanager;

import android.view.View;

import java.util.List;

public interface RootViewFinder {
    List<View> getRootViews();
}
