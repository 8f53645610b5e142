/*
 * Stand-in for the Orange trail drawing library (not served on Maven Central): the color, shadow
 * and pen of the trail.
 */
package com.orange.dgil.trail.android;

public class TrailOptions {

    private int color = 0xff000000;
    private boolean shadowEnabled;
    private int shadowColor = 0xff000000;
    private final QuillParameters quillParameters = new QuillParameters();

    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    public void setShadowEnabled(boolean enabled) {
        shadowEnabled = enabled;
    }

    public boolean isShadowEnabled() {
        return shadowEnabled;
    }

    public void setShadowColor(int color) {
        shadowColor = color;
    }

    public int getShadowColor() {
        return shadowColor;
    }

    public QuillParameters getQuillParameters() {
        return quillParameters;
    }
}
