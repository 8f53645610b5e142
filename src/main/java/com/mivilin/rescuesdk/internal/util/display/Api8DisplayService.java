/*
 * Reads width and height from the deprecated Display getWidth and getHeight, with the deprecation
 * warnings suppressed; each call queries the default display anew.
 */
package com.mivilin.rescuesdk.internal.util.display;

import android.view.WindowManager;

public class Api8DisplayService extends DisplayServiceImpl
{

    public Api8DisplayService(WindowManager windowManager)
    {
        super(windowManager);
    }

    @Override
    @SuppressWarnings("deprecation")
    protected int resolveWidth()
    {
        return windowManager.getDefaultDisplay().getWidth();
    }

    @Override
    @SuppressWarnings("deprecation")
    protected int resolveHeight()
    {
        return windowManager.getDefaultDisplay().getHeight();
    }
}
