package com.mivilin.rescuesdk.internal.clipboard;

/**
 * Implementations may drop calls made before they can reach the system clipboard.
 */
public interface ClipboardHandler {
    /**
     * Adds a string to the clipboard
     */
    public void addToClipboard(String msg);

    /**
     * Clears the content of the clipboard if there is an existing reference to the ClipboardManager
     */
    public void clearClipboard();
}
