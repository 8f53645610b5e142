/*
 * Stand-in for pdfjet (not served on Maven Central): text lines set one after another on a shared
 * baseline, measured and placed as one line.
 */
package com.pdfjet;

import java.util.ArrayList;
import java.util.List;

public class CompositeTextLine {

    private final List<TextLine> components = new ArrayList<>();
    private float x;
    private float y;

    public CompositeTextLine(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public void addComponent(TextLine component) {
        components.add(component);
    }

    public void setLocation(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getWidth() {
        float width = 0;
        for (TextLine t : components) {
            width += t.getWidth();
        }
        return width;
    }

    public float getHeight() {
        return maxAscent() + maxDescent();
    }

    private float maxAscent() {
        float a = 0;
        for (TextLine t : components) {
            a = Math.max(a, t.font.getAscent());
        }
        return a;
    }

    private float maxDescent() {
        float d = 0;
        for (TextLine t : components) {
            d = Math.max(d, t.font.getDescent());
        }
        return d;
    }

    /** Draws the components left to right with the line's top at the location. */
    public void drawOn(Page page) throws Exception {
        float baseline = y + maxAscent();
        float cx = x;
        for (TextLine t : components) {
            t.drawAt(page, cx, baseline);
            cx += t.getWidth();
        }
    }
}
