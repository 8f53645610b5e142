package com.mivilin.rescuesdk.internal.streaming.whiteboard;

import android.view.View;
import android.view.ViewGroup;

/**
 * Where the whiteboard view is shown, with the WindowManager calls it needs.
 */
public interface ViewContainer {

    void addView(View view, ViewGroup.LayoutParams params);

    void updateViewLayout(View view, ViewGroup.LayoutParams params);

    void removeView(View view);
}
