/*
 * Stand-in for pdfjet (not served on Maven Central): paragraphs wrapped word by word to the
 * column's width and set line under line from the column's top left corner.
 */
package com.pdfjet;

import java.util.ArrayList;
import java.util.List;

public class TextColumn {

    private final List<Paragraph> paragraphs = new ArrayList<>();
    private float x;
    private float y;
    private double width;
    private double height;
    private float lineSpacing = 1.0f;
    private float spaceBetweenParagraphs = 0f;

    /** A run of text in one font on one wrapped line. */
    private static final class Piece {
        final TextLine source;
        String text;

        Piece(TextLine source, String text) {
            this.source = source;
            this.text = text;
        }

        float width() {
            return source.font.stringWidth(text);
        }
    }

    /** One wrapped line. */
    private static final class Row {
        final List<Piece> pieces = new ArrayList<>();
        final int alignment;
        float ascent;
        float descent;
        boolean lastOfParagraph;

        Row(int alignment) {
            this.alignment = alignment;
        }

        float width() {
            float w = 0;
            for (Piece p : pieces) {
                w += p.width();
            }
            return w;
        }

        void trimEnd() {
            for (int i = pieces.size() - 1; i >= 0; i--) {
                Piece p = pieces.get(i);
                p.text = p.text.replaceAll("\\s+$", "");
                if (!p.text.isEmpty()) {
                    break;
                }
            }
        }
    }

    public TextColumn() {
    }

    public void addParagraph(Paragraph paragraph) {
        paragraphs.add(paragraph);
    }

    public void setPosition(float x, float y) {
        this.x = x;
        this.y = y;
    }

    /** The width wraps the text; a height of 0 lets the text decide it. */
    public void setSize(double width, double height) {
        this.width = width;
        this.height = height;
    }

    /** Distance between baselines as a multiple of the line's own height. */
    public void setLineSpacing(float lineSpacing) {
        this.lineSpacing = lineSpacing;
    }

    public void setSpaceBetweenParagraphs(float space) {
        this.spaceBetweenParagraphs = space;
    }

    /** The column's width and the height its wrapped text and paragraph spacing take (or the height set, if larger). */
    public Dimension getSize() {
        float h = 0;
        for (Row row : layout()) {
            h += rowAdvance(row);
        }
        return new Dimension((float) width, (float) Math.max(h, height));
    }

    public void drawOn(Page page) throws Exception {
        float top = y;
        for (Row row : layout()) {
            float rowWidth = row.width();
            float cx = x;
            if (row.alignment == 0x00100000) {
                cx += ((float) width - rowWidth) / 2;
            } else if (row.alignment == 0x00200000) {
                cx += (float) width - rowWidth;
            }
            float baseline = top + row.ascent;
            for (Piece p : row.pieces) {
                TextLine.drawText(page, p.source.font, p.text, p.source.color, cx, baseline);
                cx += p.width();
            }
            top += rowAdvance(row);
        }
    }

    private float rowAdvance(Row row) {
        float advance = (row.ascent + row.descent) * lineSpacing;
        if (row.lastOfParagraph) {
            advance += spaceBetweenParagraphs;
        }
        return advance;
    }

    private List<Row> layout() {
        List<Row> rows = new ArrayList<>();
        float max = width > 0 ? (float) width : Float.MAX_VALUE;
        for (int n = 0; n < paragraphs.size(); n++) {
            Paragraph paragraph = paragraphs.get(n);
            Row row = newRow(rows, paragraph);
            float used = 0;
            for (TextLine line : paragraph.lines) {
                grow(row, line);
                // Words keep their following spaces; a line break in the text starts a new row.
                String[] words = line.getText().split("(?<=[ \\n])");
                for (String word : words) {
                    boolean breakAfter = word.endsWith("\n");
                    if (breakAfter) {
                        word = word.substring(0, word.length() - 1);
                    }
                    float fit = line.font.stringWidth(word.replaceAll("\\s+$", ""));
                    if (used > 0 && used + fit > max) {
                        row.trimEnd();
                        row = newRow(rows, paragraph);
                        grow(row, line);
                        used = 0;
                        word = word.replaceAll("^\\s+", "");
                    }
                    // A word wider than the column is cut where it reaches the edge.
                    while (line.font.stringWidth(word) > max && word.length() > 1) {
                        int cut = word.length() - 1;
                        while (cut > 1 && line.font.stringWidth(word.substring(0, cut)) > max - used) {
                            cut--;
                        }
                        row.pieces.add(new Piece(line, word.substring(0, cut)));
                        word = word.substring(cut);
                        row = newRow(rows, paragraph);
                        grow(row, line);
                        used = 0;
                    }
                    row.pieces.add(new Piece(line, word));
                    used += line.font.stringWidth(word);
                    if (breakAfter) {
                        row.trimEnd();
                        row = newRow(rows, paragraph);
                        grow(row, line);
                        used = 0;
                    }
                }
            }
            row.trimEnd();
            // Space between paragraphs follows every paragraph, the last too: the column's height includes it.
            row.lastOfParagraph = true;
        }
        return rows;
    }

    private static Row newRow(List<Row> rows, Paragraph paragraph) {
        Row row = new Row(paragraph.alignment);
        rows.add(row);
        return row;
    }

    private static void grow(Row row, TextLine line) {
        row.ascent = Math.max(row.ascent, line.font.getAscent());
        row.descent = Math.max(row.descent, line.font.getDescent());
    }
}
