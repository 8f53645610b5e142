/*
 * Stand-in for Google Play Services vision (not served on Maven Central): a detected face, its
 * tracking id, top left position and size in preview pixels.
 */
package com.google.android.gms.vision.face;

import android.graphics.PointF;

public class Face {

    private final int id;
    private final PointF position;
    private final float width;
    private final float height;

    public Face(int id, PointF position, float width, float height) {
        this.id = id;
        this.position = position;
        this.width = width;
        this.height = height;
    }

    public int getId() {
        return id;
    }

    public PointF getPosition() {
        return position;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }
}
