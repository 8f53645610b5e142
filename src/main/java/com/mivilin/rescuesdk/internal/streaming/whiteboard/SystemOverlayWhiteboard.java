/*
 * Shows the whiteboard as a system overlay window through a ViewContainer, in one of two shapes: a
 * full-screen layer for drawing, or a pointer-sized window moved to follow the pencil while the
 * laser pointer is on. The canvas is built on the main thread from the constructor, and most
 * canvas work is posted to the same main-thread Handler, so it runs after the canvas exists and in
 * call order. The window is attached only while the canvas has content and detached when it
 * becomes empty.
 */
package com.mivilin.rescuesdk.internal.streaming.whiteboard;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.WindowManager;

public class SystemOverlayWhiteboard implements Whiteboard {
    /**
     * Not touchable and not focusable, so input keeps reaching the windows beneath; laid out in
     * full-screen coordinates.
     */
    private static final int FLAGS = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

    private final ViewContainer viewContainer;
    private final Handler handler;
    private final Context context;
    private WhiteboardParams params;
    private WhiteboardCanvas canvas;
    private WindowManager.LayoutParams layoutParams;
    /**
     * Written on the caller's thread and read inside posted runnables to choose between moving the
     * window and drawing.
     */
    private boolean laserPointerVisible;
    private boolean canvasAdded;

    /**
     * Creates an instance
     */
    public SystemOverlayWhiteboard(Context context, ViewContainer viewContainer, WhiteboardParams params) {
        this.context = context.getApplicationContext();
        this.handler = new Handler(Looper.getMainLooper());
        this.viewContainer = viewContainer;
        createCanvas(params);
    }

    /**
     * Creates a canvas on a main thread
     */
    private void createCanvas(WhiteboardParams params) {
        this.params = params;
        handler.post(() -> canvas = new WhiteboardCanvas(context, params));
    }

    @Override
    public void onCreate() {
        // the drawing canvas is created asynchronously in the constructor
    }

    @Override
    public void togglePointer(boolean pointerOn) {
        laserPointerVisible = pointerOn;

        handler.post(new Runnable() {
            @Override
            public void run() {
                canvas.togglePointer(pointerOn);

                if (pointerOn) {
                    updateLayoutParamsForLaserPointer();
                    // Draws the pointer dot at the center of the pointer-sized window: with a 40
                    // px pointer stroke, at (20, 20).
                    int pointerWidth = (int) SystemOverlayWhiteboard.this.params.getPointerPaint().getStrokeWidth();
                    canvas.onPencilMoveTo(pointerWidth / 2, pointerWidth / 2);
                }

                toggleCanvasIfNeeded();
            }
        });

    }

    @Override
    public void onDrawingOn() {
        updateLayoutParamsForWhiteboard();
    }

    @Override
    public void onPencilDown(int x, int y) {
        handler.post(() -> canvas.onPencilDown(x, y));
    }

    @Override
    public void onPencilMoveTo(int x, int y) {
        handler.post(() -> {
            if (laserPointerVisible) {
                int pointerWidth2 = (int) params.getPointerPaint().getStrokeWidth() / 2;
                // Moves the window so the dot at its center sits under (x, y): with a 40 px
                // pointer, a move to (300, 500) places the window at (280, 480).
                layoutParams.x = x - pointerWidth2;
                layoutParams.y = y - pointerWidth2;
                viewContainer.updateViewLayout(canvas, layoutParams);
            } else {
                canvas.onPencilMoveTo(x, y);
            }
            toggleCanvasIfNeeded();
        });
    }

    @Override
    public void onPencilUp() {
        handler.post(() -> canvas.onPencilUp());
    }

    @Override
    public void onClear() {
        if (canvas != null) {
            handler.post(() -> {
                canvas.onClear();
                toggleCanvasIfNeeded();
            });
        }
    }

    /**
     * Adds the canvas if it has content, removes it otherwise
     */
    private void toggleCanvasIfNeeded() {
        if (canvas.hasContent()) {
            addCanvas();
        } else {
            removeCanvas();
        }
    }

    /**
     * Synchronized because canvasAdded is also read by updateViewLayout, which onDrawingOn reaches
     * on the caller's thread rather than the main thread.
     */
    private synchronized void addCanvas() {
        if (!canvasAdded) {
            viewContainer.addView(canvas, layoutParams);
            canvasAdded = true;
        }
    }

    private synchronized void removeCanvas() {
        if (canvasAdded) {
            viewContainer.removeView(canvas);
            canvasAdded = false;
        }
    }

    /**
     * Updates the overlay layout params to have the laser pointer width and height
     */
    private void updateLayoutParamsForLaserPointer() {
        int pointerWidth = (int) params.getPointerPaint().getStrokeWidth();
        layoutParams = overlayedLayoutParams(pointerWidth, pointerWidth);
        updateViewLayout();
    }

    private WindowManager.LayoutParams overlayedLayoutParams(int width, int height) {
        int type;
        // TYPE_APPLICATION_OVERLAY is the overlay type from Android O on; earlier releases use
        // TYPE_SYSTEM_OVERLAY.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            type = WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
        }
        return new WindowManager.LayoutParams(width, height, type, FLAGS, PixelFormat.TRANSLUCENT);
    }

    private void updateLayoutParamsForWhiteboard() {
        layoutParams = overlayedLayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        updateViewLayout();
    }

    /**
     * Resets gravity and origin to the top-left corner; the change reaches only an attached
     * window, queued on the canvas's own message queue.
     */
    private synchronized void updateViewLayout() {
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        layoutParams.x = 0;
        layoutParams.y = 0;
        if (canvasAdded) {
            canvas.post(this::doUpdateViewLayout);
        }
    }

    private synchronized void doUpdateViewLayout() {
        // Rechecked because the canvas may have been removed between posting and running.
        if (canvasAdded) {
            viewContainer.updateViewLayout(canvas, layoutParams);
        }
    }
}
