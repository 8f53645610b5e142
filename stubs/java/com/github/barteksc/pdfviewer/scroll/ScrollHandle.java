/*
 * Stand-in for the barteksc Android PDF viewer (not served on Maven Central): the scroll handle
 * type a viewer takes (the app passes none).
 */
package com.github.barteksc.pdfviewer.scroll;

public interface ScrollHandle {
}
