/*
 * Stand-in for pdfjet (not served on Maven Central): a PDF document written to a stream. The
 * drawing is handed on to Apache PDFBox; pages keep what is drawn on them and close() writes all.
 */
package com.pdfjet;

import org.apache.pdfbox.pdmodel.PDDocument;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class PDF {

    final PDDocument doc = new PDDocument();
    final List<Page> pages = new ArrayList<>();
    private final OutputStream out;

    public PDF(OutputStream out) throws Exception {
        this.out = out;
    }

    /** Appends a page made with Page(float[]); a page is added only once. */
    public void addPage(Page page) {
        page.attach(this);
    }

    /** Writes every page and closes the stream; the file is complete only after this. */
    public void close() throws Exception {
        try {
            for (Page page : pages) {
                page.writeContent(doc);
            }
            doc.save(out);
        } finally {
            doc.close();
            out.close();
        }
    }
}
