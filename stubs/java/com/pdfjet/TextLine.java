/*
 * Stand-in for pdfjet (not served on Maven Central): one line of text in one font and color,
 * placed by its top left corner, optionally underlined and linked to a URI.
 */
package com.pdfjet;

import org.apache.pdfbox.pdmodel.interactive.action.PDActionURI;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDBorderStyleDictionary;
import org.apache.pdfbox.pdmodel.common.PDRectangle;

import java.io.IOException;

public class TextLine {

    final Font font;
    private String text = "";
    int color = 0x000000;
    private float x;
    private float y;
    private boolean underline;
    private String uri;

    public TextLine(Font font) {
        this.font = font;
    }

    public TextLine(Font font, String text) {
        this(font);
        setText(text);
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
    }

    String getText() {
        return text;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setLocation(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public void setPosition(float x, float y) {
        setLocation(x, y);
    }

    public void setUnderline(boolean underline) {
        this.underline = underline;
    }

    public void setURIAction(String uri) {
        this.uri = uri;
    }

    public float getWidth() {
        return font.stringWidth(text);
    }

    public float getHeight() {
        return font.getHeight();
    }

    /** Draws the line with its top at the location. */
    public void drawOn(Page page) throws Exception {
        drawAt(page, x, y + font.getAscent());
    }

    /** Draws this line's text from x on the given baseline (from the page top). */
    void drawAt(Page page, float x, float baseline) {
        drawText(page, font, text, color, x, baseline);
        float width = getWidth();
        if (underline) {
            float lineY = baseline + font.getSize() * 0.12f;
            page.line(x, lineY, x + width, lineY, Math.max(0.5f, font.getSize() * 0.06f), color);
        }
        if (uri != null) {
            PDAnnotationLink link = new PDAnnotationLink();
            link.setRectangle(new PDRectangle(x, page.pdfY(baseline + font.getDescent()), width, font.getHeight()));
            PDBorderStyleDictionary border = new PDBorderStyleDictionary();
            border.setWidth(0);
            link.setBorderStyle(border);
            PDActionURI action = new PDActionURI();
            action.setURI(uri);
            link.setAction(action);
            try {
                page.pdPage.getAnnotations().add(link);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    static void drawText(Page page, Font font, String text, int color, float x, float baseline) {
        String shown = font.clean(text);
        if (shown.isEmpty()) {
            return;
        }
        float size = font.getSize();
        page.add(cs -> {
            cs.beginText();
            cs.setFont(font.pdFont, size);
            Page.fillColor(cs, color);
            cs.newLineAtOffset(x, page.pdfY(baseline));
            cs.showText(shown);
            cs.endText();
        });
    }
}
