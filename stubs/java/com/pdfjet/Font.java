/*
 * Stand-in for pdfjet (not served on Maven Central): a standard font at a size, measuring text
 * with the font's own metrics. Characters the font cannot encode are shown as '?'.
 */
package com.pdfjet;

import org.apache.pdfbox.pdmodel.font.PDType1Font;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class Font {

    final PDType1Font pdFont;
    private float size = 12.0f;
    private final Map<Character, Boolean> encodable = new HashMap<>();

    public Font(PDF pdf, CoreFont coreFont) {
        pdFont = coreFont.pdFont();
    }

    public void setSize(float size) {
        this.size = size;
    }

    float getSize() {
        return size;
    }

    /** Height above the baseline. */
    float getAscent() {
        return pdFont.getFontDescriptor().getAscent() / 1000f * size;
    }

    /** Depth below the baseline, as a positive number. */
    float getDescent() {
        return -pdFont.getFontDescriptor().getDescent() / 1000f * size;
    }

    float getHeight() {
        return getAscent() + getDescent();
    }

    float stringWidth(String text) {
        try {
            return pdFont.getStringWidth(clean(text)) / 1000f * size;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The text as this font can show it: control characters become spaces, others '?'. */
    String clean(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (Character.isISOControl(c)) {
                sb.append(' ');
            } else if (canEncode(c)) {
                sb.append(c);
            } else {
                sb.append('?');
            }
        }
        return sb.toString();
    }

    private boolean canEncode(char c) {
        Boolean known = encodable.get(c);
        if (known == null) {
            try {
                pdFont.encode(String.valueOf(c));
                known = Boolean.TRUE;
            } catch (IllegalArgumentException | IOException e) {
                known = Boolean.FALSE;
            }
            encodable.put(c, known);
        }
        return known;
    }
}
