/*
 * Stand-in for the barteksc Android PDF viewer (not served on Maven Central): told the page count
 * once the document is first shown.
 */
package com.github.barteksc.pdfviewer.listener;

public interface OnRenderListener {
    void onInitiallyRendered(int nbPages);
}
