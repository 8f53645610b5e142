/*
 * Stand-in for the Orange trail drawing library (not served on Maven Central): the pen tip, a
 * width by height in micrometers held at an angle.
 */
package com.orange.dgil.trail.android;

public class QuillParameters {

    private int widthMicrometers = 1000;
    private int heightMicrometers = 1000;
    private int angleDeg;

    public void setQuillWidthHeightMicrometers(int width, int height) {
        widthMicrometers = width;
        heightMicrometers = height;
    }

    public void setQuillAngleDeg(int angleDeg) {
        this.angleDeg = angleDeg;
    }

    public int getWidthMicrometers() {
        return widthMicrometers;
    }

    public int getHeightMicrometers() {
        return heightMicrometers;
    }
}
