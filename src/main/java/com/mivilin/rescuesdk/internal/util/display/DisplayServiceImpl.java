/*
 * Builds a Display snapshot for the default display: subclasses supply width and height, while
 * bits per pixel and rotation are read here from the same window manager. Each getDefaultDisplay
 * call creates a new Display and queries the system again, so later calls reflect rotation
 * changes.
 */
package com.mivilin.rescuesdk.internal.util.display;

import android.graphics.PixelFormat;
import android.view.WindowManager;

public abstract class DisplayServiceImpl implements DisplayService {

    protected final WindowManager windowManager;

    public DisplayServiceImpl(WindowManager windowManager) {
        this.windowManager = windowManager;
    }

    @Override
    public Display getDefaultDisplay() {
        Display d = new Display();
        d.setWidth(resolveWidth());
        d.setHeight(resolveHeight());
        d.setDepth(resolveDepth());

        int orientation = resolveOrientation();
        d.setOrientation(orientation);

        return d;
    }

    protected abstract int resolveWidth();

    protected abstract int resolveHeight();

    /*!
     * This function returns the bitness (bits per pixel) of the display: 8, 16, 24 or 32.
     * Unknown pixel formats are reported as 32.
     */
    private int resolveDepth() {
        int pixelFormat = windowManager.getDefaultDisplay().getPixelFormat();

        switch (pixelFormat) {
        case PixelFormat.RGB_332:
            return 8;
        case PixelFormat.RGB_565:
        case PixelFormat.RGBA_5551:
        case PixelFormat.RGBA_4444:
            return 16;
        case PixelFormat.RGB_888:
            return 24;
        default:
            return 32;

        }
    }

    private int resolveOrientation() {
        // getRotation returns 0 to 3 for 0, 90, 180 and 270 degrees, the same numbers as Display's
        // ORIENTATION_NORTH to ORIENTATION_WEST.
        return windowManager.getDefaultDisplay().getRotation();
    }
}
