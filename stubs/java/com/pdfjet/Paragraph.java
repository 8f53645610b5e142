/*
 * Stand-in for pdfjet (not served on Maven Central): text lines that a TextColumn wraps as one
 * paragraph, with an alignment (0 left, 0x100000 center, 0x200000 right).
 */
package com.pdfjet;

import java.util.ArrayList;
import java.util.List;

public class Paragraph {

    final List<TextLine> lines = new ArrayList<>();
    int alignment = 0;

    public Paragraph() {
    }

    public void add(TextLine textLine) {
        lines.add(textLine);
    }

    public void setAlignment(int alignment) {
        this.alignment = alignment;
    }
}
