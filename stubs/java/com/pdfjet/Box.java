/*
 * Stand-in for pdfjet (not served on Maven Central): the outline of a rectangle whose top left
 * corner is x, y.
 */
package com.pdfjet;

public class Box {

    private final double x;
    private final double y;
    private final double w;
    private final double h;
    private double lineWidth = 1.0;
    private int color = 0x000000;

    public Box(double x, double y, double w, double h) {
        this.x = x;
        this.y = y;
        this.w = w;
        this.h = h;
    }

    public void setLineWidth(double lineWidth) {
        this.lineWidth = lineWidth;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void drawOn(Page page) throws Exception {
        page.rect(x, y, w, h, lineWidth, color, false);
    }
}
