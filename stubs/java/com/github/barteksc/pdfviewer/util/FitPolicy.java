/*
 * Stand-in for the barteksc Android PDF viewer (not served on Maven Central): which side of a page
 * is fitted to the view.
 */
package com.github.barteksc.pdfviewer.util;

public enum FitPolicy {
    WIDTH,
    HEIGHT
}
