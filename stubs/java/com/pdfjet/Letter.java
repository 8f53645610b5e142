/*
 * Stand-in for pdfjet (not served on Maven Central): US Letter page sizes in points.
 */
package com.pdfjet;

public final class Letter {
    public static final float[] PORTRAIT = {612.0f, 792.0f};
    public static final float[] LANDSCAPE = {792.0f, 612.0f};

    private Letter() {
    }
}
