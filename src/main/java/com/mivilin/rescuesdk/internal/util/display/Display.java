/*
 * Holds one snapshot of a display's width, height, bits per pixel and orientation; its setters are
 * package-private, so only classes in this package fill it in. Orientation codes 0 to 3 index
 * mOrientationNames, and getOrientationValue maps a name back to its code.
 */
package com.mivilin.rescuesdk.internal.util.display;

import java.util.Locale;

public class Display
{
    public static final int ORIENTATION_NORTH = 0;
    public static final int ORIENTATION_EAST = 1;
    public static final int ORIENTATION_SOUTH = 2;
    public static final int ORIENTATION_WEST = 3;
    /**
     * Returned for any name that matches none of the four orientations.
     */
    public static final int ORIENTATION_UNSPECIFIED = 99;

    public static final String[] mOrientationNames = {"north", "east", "south", "west"};

    private int height;
    private int width;
    private int depth;
    private int orientation;

    public int getHeight() {
        return height;
    }

    void setHeight(int height) {
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    void setWidth(int width) {
        this.width = width;
    }

    public int getOrientation() {
        return orientation;
    }

    void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public int getDepth() {
        return depth;
    }

    void setDepth(int depth) {
        this.depth = depth;
    }

    /**
     * Check if the display is in the landscape orientation
     * @return true if width > height
     */
    public boolean isLandscape()
    {
        return width > height;
    }

    public static int getOrientationValue(String s)
    {
        for (int i = 0; i < mOrientationNames.length; i++)
        {
            // Locale.US keeps lowercasing stable in locales with special casing rules; "East"
            // gives 1, "up" gives 99.
            if (s.toLowerCase(Locale.US).contentEquals(mOrientationNames[i]))
            {
                return i;
            }
        }

        return ORIENTATION_UNSPECIFIED;
    }
}
