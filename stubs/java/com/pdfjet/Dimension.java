/*
 * Stand-in for pdfjet (not served on Maven Central): a width and height in points.
 */
package com.pdfjet;

public class Dimension {

    private final float width;
    private final float height;

    public Dimension(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }
}
