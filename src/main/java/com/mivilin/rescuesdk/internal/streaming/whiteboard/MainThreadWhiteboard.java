/*
 * Wraps another Whiteboard so each call is posted to the main looper and runs there, in the order
 * posted, on the wrapped instance; callers may therefore invoke it from any thread.
 */
package com.mivilin.rescuesdk.internal.streaming.whiteboard;

import android.os.Handler;
import android.os.Looper;

public class MainThreadWhiteboard implements Whiteboard {

    final Whiteboard whiteboard;
    private final Handler mainThread;

    public MainThreadWhiteboard(Whiteboard whiteboard) {
        this.whiteboard = whiteboard;
        this.mainThread = new Handler(Looper.getMainLooper());
    }

    @Override
    public void onCreate() {
        mainThread.post(whiteboard::onCreate);
    }

    @Override
    public void togglePointer(boolean pointerOn) {
        mainThread.post(() -> whiteboard.togglePointer(pointerOn));
    }

    /**
     * Not forwarded: the wrapped whiteboard's onDrawingOn is never called through this wrapper.
     */
    @Override
    public void onDrawingOn() {
        // NOOP
    }

    @Override
    public void onPencilDown(int x, int y) {
        mainThread.post(() -> whiteboard.onPencilDown(x, y));
    }

    @Override
    public void onPencilMoveTo(int x, int y) {
        mainThread.post(() -> whiteboard.onPencilMoveTo(x, y));
    }

    @Override
    public void onPencilUp() {
        mainThread.post(whiteboard::onPencilUp);
    }

    @Override
    public void onClear() {
        mainThread.post(whiteboard::onClear);
    }
}
