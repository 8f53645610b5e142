/*
 * Stand-in for pdfjet (not served on Maven Central): the standard PDF fonts the reports use.
 */
package com.pdfjet;

import org.apache.pdfbox.pdmodel.font.PDType1Font;

public enum CoreFont {
    HELVETICA,
    HELVETICA_BOLD,
    TIMES_ITALIC,
    TIMES_BOLD_ITALIC;

    PDType1Font pdFont() {
        switch (this) {
            case HELVETICA_BOLD:
                return PDType1Font.HELVETICA_BOLD;
            case TIMES_ITALIC:
                return PDType1Font.TIMES_ITALIC;
            case TIMES_BOLD_ITALIC:
                return PDType1Font.TIMES_BOLD_ITALIC;
            default:
                return PDType1Font.HELVETICA;
        }
    }
}
