/*
 * Stand-in for pdfjet (not served on Maven Central): rows of cells drawn from the table's top left
 * corner. A row holds one cell per column: the cells a span covers stay in it and are not drawn.
 * Each column is as wide as its widest cell; a spanning cell widens its last column if needed;
 * each row is as tall as its tallest cell.
 */
package com.pdfjet;

import java.util.ArrayList;
import java.util.List;

public class Table {

    public static final int DATA_HAS_0_HEADER_ROWS = 0;
    public static final int DATA_HAS_1_HEADER_ROWS = 1;

    private List<List<Cell>> rows = new ArrayList<>();
    private int headerRows;
    private float[] columnWidths = new float[0];
    private float x;
    private float y;

    public Table() {
    }

    public void setData(List<List<Cell>> data, int headerRows) {
        this.rows = data;
        this.headerRows = headerRows;
        int columns = 0;
        for (List<Cell> row : data) {
            int n = 0;
            for (int col = 0; col < row.size(); col += row.get(col).colSpan) {
                n += row.get(col).colSpan;
            }
            columns = Math.max(columns, n);
        }
        columnWidths = new float[columns];
        for (int pass = 0; pass < 2; pass++) {
            for (List<Cell> row : data) {
                for (int col = 0; col < row.size(); col += row.get(col).colSpan) {
                    Cell c = row.get(col);
                    if (pass == 0 && c.colSpan == 1) {
                        columnWidths[col] = Math.max(columnWidths[col], c.naturalWidth());
                    } else if (pass == 1 && c.colSpan > 1) {
                        float spanned = 0;
                        for (int i = col; i < col + c.colSpan; i++) {
                            spanned += columnWidths[i];
                        }
                        if (c.naturalWidth() > spanned) {
                            columnWidths[col + c.colSpan - 1] += c.naturalWidth() - spanned;
                        }
                    }
                }
            }
        }
    }

    public List<Cell> getRow(int index) {
        return rows.get(index);
    }

    public float getWidth() {
        float w = 0;
        for (float c : columnWidths) {
            w += c;
        }
        return w;
    }

    public void setLocation(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public void drawOn(Page page) throws Exception {
        float top = y;
        for (List<Cell> row : rows) {
            float rowHeight = 0;
            for (int col = 0; col < row.size(); col += row.get(col).colSpan) {
                rowHeight = Math.max(rowHeight, row.get(col).getHeight());
            }
            float left = x;
            for (int col = 0; col < row.size(); col += row.get(col).colSpan) {
                Cell c = row.get(col);
                float w = 0;
                for (int i = col; i < col + c.colSpan && i < columnWidths.length; i++) {
                    w += columnWidths[i];
                }
                drawCell(page, c, left, top, w, rowHeight);
                left += w;
            }
            top += rowHeight;
        }
    }

    private static void drawCell(Page page, Cell c, float left, float top, float w, float h) {
        page.rect(left, top, w, h, 0, c.bgColor, true);
        float textWidth = c.font.stringWidth(c.text);
        float tx = left + c.leftPadding;
        if (c.alignment == 0x00100000) {
            tx = left + (w - textWidth) / 2;
        } else if (c.alignment == 0x00200000) {
            tx = left + w - c.rightPadding - textWidth;
        }
        TextLine.drawText(page, c.font, c.text, c.fgColor, tx, top + c.topPadding + c.font.getAscent());
        float lw = 0.5f;
        if ((c.borders & Cell.TOP) != 0) page.line(left, top, left + w, top, lw, 0x000000);
        if ((c.borders & Cell.BOTTOM) != 0) page.line(left, top + h, left + w, top + h, lw, 0x000000);
        if ((c.borders & Cell.LEFT) != 0) page.line(left, top, left, top + h, lw, 0x000000);
        if ((c.borders & Cell.RIGHT) != 0) page.line(left + w, top, left + w, top + h, lw, 0x000000);
    }
}
