/*
 * Stand-in for the barteksc Android PDF viewer (not served on Maven Central): instead of drawing
 * the pages, this view opens the document (with Apache PDFBox) and shows its file name, the page
 * it opens at and the page count as text.
 */
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.listener.OnRenderListener;
import com.github.barteksc.pdfviewer.scroll.ScrollHandle;
import com.github.barteksc.pdfviewer.util.FitPolicy;

import org.apache.pdfbox.pdmodel.PDDocument;

import java.io.FileInputStream;
import java.io.InputStream;

public class PDFView extends TextView {

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public Configurator fromUri(Uri uri) {
        return new Configurator(uri);
    }

    /** Opens the document and shows its description; returns the page count, or -1 on failure. */
    private int show(Uri uri, int defaultPage) {
        String name = uri.getLastPathSegment();
        try (InputStream in = "file".equals(uri.getScheme())
                ? new FileInputStream(uri.getPath())
                : getContext().getContentResolver().openInputStream(uri);
             PDDocument document = PDDocument.load(in)) {
            int pages = document.getNumberOfPages();
            int page = Math.max(0, Math.min(defaultPage, pages - 1)) + 1;
            setText(name + "\nPage " + page + " of " + pages);
            return pages;
        } catch (Exception e) {
            setText(name + "\nThis document cannot be opened.");
            return -1;
        }
    }

    public class Configurator {
        private final Uri uri;
        private int defaultPage;
        private OnRenderListener onRenderListener;

        private Configurator(Uri uri) {
            this.uri = uri;
        }

        public Configurator defaultPage(int page) {
            defaultPage = page;
            return this;
        }

        public Configurator pageFitPolicy(FitPolicy policy) {
            return this;
        }

        public Configurator fitEachPage(boolean fitEachPage) {
            return this;
        }

        public Configurator scrollHandle(ScrollHandle scrollHandle) {
            return this;
        }

        public Configurator enableAntialiasing(boolean antialiasing) {
            return this;
        }

        public Configurator spacing(int spacing) {
            return this;
        }

        public Configurator onRender(OnRenderListener listener) {
            onRenderListener = listener;
            return this;
        }

        /** Opens the document; the render listener hears the page count once it is shown. */
        public void load() {
            int pages = show(uri, defaultPage);
            if (pages >= 0 && onRenderListener != null) {
                onRenderListener.onInitiallyRendered(pages);
            }
        }
    }
}
