package com.mivilin.rescuesdk.internal.util.display;

import android.view.WindowManager;

/**
 * A factory for {@link DisplayService}.
 */
public interface DisplayServiceFactory
{
    /**
     * Returns a display service bound to the given window manager.
     */
    DisplayService create(WindowManager windowManager);
}
