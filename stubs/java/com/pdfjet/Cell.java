/*
 * Stand-in for pdfjet (not served on Maven Central): one table cell with a line of text, colors,
 * padding, a column span and four borders (sides 0x10000 top, 0x20000 bottom, 0x40000 left,
 * 0x80000 right; all on at first). Text alignment: 0 left, 0x100000 center, 0x200000 right.
 */
package com.pdfjet;

public class Cell {

    static final int TOP = 0x00010000;
    static final int BOTTOM = 0x00020000;
    static final int LEFT = 0x00040000;
    static final int RIGHT = 0x00080000;

    final Font font;
    String text = "";
    int fgColor = 0x000000;
    int bgColor = 0xffffff;
    int borders = TOP | BOTTOM | LEFT | RIGHT;
    int alignment = 0;
    int colSpan = 1;
    float width = -1;
    float topPadding = 2f;
    float bottomPadding = 2f;
    float leftPadding = 2f;
    float rightPadding = 2f;

    public Cell(Font font) {
        this.font = font;
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
    }

    public void setFgColor(int color) {
        fgColor = color;
    }

    public void setBgColor(int color) {
        bgColor = color;
    }

    /** Turns the given side (or sides) on or off. */
    public void setBorder(int side, boolean visible) {
        if (visible) {
            borders |= side;
        } else {
            borders &= ~side;
        }
    }

    public void setTextAlignment(int alignment) {
        this.alignment = alignment;
    }

    public void setColSpan(int colSpan) {
        this.colSpan = Math.max(1, colSpan);
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public void setTopPadding(float padding) {
        topPadding = padding;
    }

    public void setBottomPadding(float padding) {
        bottomPadding = padding;
    }

    public void setLeftPadding(float padding) {
        leftPadding = padding;
    }

    public void setRightPadding(float padding) {
        rightPadding = padding;
    }

    public float getHeight() {
        return font.getHeight() + topPadding + bottomPadding;
    }

    /** The width set, else the text's width plus the side padding. */
    float naturalWidth() {
        if (width >= 0) {
            return width;
        }
        return font.stringWidth(text) + leftPadding + rightPadding;
    }
}
