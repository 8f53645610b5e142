/*
 * Stand-in for pdfjet (not served on Maven Central): one page of a PDF. Positions are measured in
 * points from the page's upper left corner; what is drawn is kept until PDF.close() writes it.
 */
package com.pdfjet;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Page {

    /** One drawing step, replayed into the page's content stream when the PDF is closed. */
    interface Op {
        void draw(PDPageContentStream cs) throws IOException;
    }

    final PDPage pdPage;
    private final float width;
    private final float height;
    private final List<Op> ops = new ArrayList<>();
    private PDF pdf;

    /** A page of the given {width, height} added to pdf at once. */
    public Page(PDF pdf, float[] pageSize) throws Exception {
        this(pageSize);
        pdf.addPage(this);
    }

    /** A page of the given {width, height}; PDF.addPage puts it in a document. */
    public Page(float[] pageSize) {
        width = pageSize[0];
        height = pageSize[1];
        pdPage = new PDPage(new PDRectangle(width, height));
    }

    void attach(PDF owner) {
        if (pdf == null) {
            pdf = owner;
            owner.doc.addPage(pdPage);
            owner.pages.add(this);
        }
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    void add(Op op) {
        ops.add(op);
    }

    /** PDF user space counts y up from the bottom; this page counts it down from the top. */
    float pdfY(float top) {
        return height - top;
    }

    void writeContent(PDDocument doc) throws IOException {
        try (PDPageContentStream cs = new PDPageContentStream(doc, pdPage)) {
            for (Op op : ops) {
                op.draw(cs);
            }
        }
    }

    static void fillColor(PDPageContentStream cs, int rgb) throws IOException {
        cs.setNonStrokingColor(((rgb >> 16) & 0xff) / 255f, ((rgb >> 8) & 0xff) / 255f, (rgb & 0xff) / 255f);
    }

    static void strokeColor(PDPageContentStream cs, int rgb) throws IOException {
        cs.setStrokingColor(((rgb >> 16) & 0xff) / 255f, ((rgb >> 8) & 0xff) / 255f, (rgb & 0xff) / 255f);
    }

    /** Strokes a line between two points given from the top left. */
    void line(double x1, double y1, double x2, double y2, double lineWidth, int color) {
        add(cs -> {
            strokeColor(cs, color);
            cs.setLineWidth((float) lineWidth);
            cs.moveTo((float) x1, pdfY((float) y1));
            cs.lineTo((float) x2, pdfY((float) y2));
            cs.stroke();
        });
    }

    /** Fills (fill) or strokes a rectangle whose top left corner is x, y. */
    void rect(double x, double y, double w, double h, double lineWidth, int color, boolean fill) {
        add(cs -> {
            cs.addRect((float) x, pdfY((float) (y + h)), (float) w, (float) h);
            if (fill) {
                fillColor(cs, color);
                cs.fill();
            } else {
                strokeColor(cs, color);
                cs.setLineWidth((float) lineWidth);
                cs.stroke();
            }
        });
    }
}
