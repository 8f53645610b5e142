/*
 * Puts text on the Android clipboard through a ClipboardManager that is fetched asynchronously on
 * the main thread. Until the posted lookup runs, the field is null and both calls do nothing;
 * clearing sets an empty plain-text clip.
 */
package com.mivilin.rescuesdk.internal.clipboard;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.inject.Inject;

public class ClipboardHandlerImpl implements ClipboardHandler {
    private ClipboardManager clipboardManager;

    @Inject
    public ClipboardHandlerImpl(Context context) {
        var mainHandler = new Handler(Looper.getMainLooper());
        // The service lookup runs later on the main looper rather than in the constructor, so the
        // manager is still unset right after construction.
        mainHandler.post(() -> {
            clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        });
    }

    @Override
    public void addToClipboard(String msg) {
        // This can get called before the clipboardManager is ready
        if (clipboardManager != null) {
            ClipData clip = ClipData.newPlainText("TC", msg);
            clipboardManager.setPrimaryClip(clip);
        }
    }

    @Override
    public void clearClipboard() {
        // This can get called before the clipboardManager is ready
        if (clipboardManager != null) {
            ClipData clip = ClipData.newPlainText("TC", "");
            clipboardManager.setPrimaryClip(clip);
        }
    }
}
