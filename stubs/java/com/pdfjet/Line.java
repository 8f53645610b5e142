/*
 * Stand-in for pdfjet (not served on Maven Central): a straight black line between two points.
 */
package com.pdfjet;

public class Line {

    private final double x1;
    private final double y1;
    private final double x2;
    private final double y2;

    public Line(double x1, double y1, double x2, double y2) {
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
    }

    public void drawOn(Page page) throws Exception {
        page.line(x1, y1, x2, y2, 1.0, 0x000000);
    }
}
