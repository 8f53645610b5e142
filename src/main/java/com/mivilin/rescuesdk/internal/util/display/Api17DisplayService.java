/*
 * Reads width and height from Display.getRealSize, the full display size without subtracting
 * window decorations; each call queries the display again into a fresh Point.
 */
package com.mivilin.rescuesdk.internal.util.display;

import android.graphics.Point;
import android.view.WindowManager;

public class Api17DisplayService extends DisplayServiceImpl
{

    public Api17DisplayService(WindowManager windowManager)
    {
        super(windowManager);
    }

    @Override
    protected int resolveWidth()
    {
        Point point = new Point();
        windowManager.getDefaultDisplay().getRealSize(point);

        return point.x;
    }

    @Override
    protected int resolveHeight()
    {
        Point point = new Point();
        windowManager.getDefaultDisplay().getRealSize(point);

        return point.y;
    }
}
