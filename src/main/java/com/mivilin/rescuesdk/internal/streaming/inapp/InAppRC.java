package com.mivilin.rescuesdk.internal.streaming.inapp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.mivilin.rescuesdk.internal.streaming.Screenshot;
import com.mivilin.rescuesdk.internal.streaming.inapp.viewmanager.Observable;
import com.mivilin.rescuesdk.internal.streaming.inapp.viewmanager.ViewManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Captures the app's own views and delivers input to them. All view work runs in UiHandler on the
 * main looper. The public methods only post messages.
 */
class InAppRC {
    private ViewManager manager;

    private Bitmap tempBitmap;

    /**
     * Replaced by a fresh array on each capture, so a frame already returned in a Screenshot is
     * not overwritten by a later capture.
     */
    private volatile int[] frame;
    private Bitmap bitmap;

    private List<Integer> obscuredViewIds = new ArrayList<>();

    private UiHandler handler = new UiHandler();

    public InAppRC(ViewManager manager) {
        this.manager = manager;
    }

    public Screenshot screenshot() {
        // Messages run in post order, so the FLUSH_COMMANDS signal opens only after this capture
        // has finished. The caller blocks until then, so this must not be called on the main
        // thread, which would wait on itself forever.
        handler.message(UiHandler.SCREENSHOT, null);

        ConditionVariable cv = new ConditionVariable();
        handler.message(UiHandler.FLUSH_COMMANDS, cv);
        cv.block();

        if (bitmap == null) {
            return null;
        }
        return new Screenshot(bitmap.getWidth(), bitmap.getHeight(), frame, 0);
    }

    public void inject(MotionEvent event) {
        handler.message(UiHandler.TOUCH_EVENT, event);
    }

    public void inject(KeyEvent event) {
        handler.message(UiHandler.KEY_EVENT, event);
    }

    public void release() {
        handler.sendEmptyMessage(UiHandler.RELEASE);
    }

    private void handleScreenshot() {
        List<Observable> observables = manager.getViews();

        // With no views there is no redraw, and the pixels of the last bitmap, if any, are read
        // again.
        if (!observables.isEmpty()) {
            updateBitmapSize(observables);

            for (Observable observable : observables) {
                observable.performOnViewIfReferenceExists(v -> drawView(bitmap, v));
            }
        }
        if (bitmap != null) {
            frame = new int[bitmap.getWidth() * bitmap.getHeight()];
            bitmap.getPixels(frame, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(),
                             bitmap.getHeight());
        }
    }

    /**
     * The bitmap is as wide as the widest view and as tall as the tallest, which may be two
     * different views. For example, 1080x200 and 600x1920 give 1080x1920.
     */
    private void updateBitmapSize(List<Observable> observables) {
        AtomicInteger maxWidth = new AtomicInteger();
        AtomicInteger maxHeight = new AtomicInteger();

        for (Observable observable : observables) {
            observable.performOnViewIfReferenceExists(v -> {
                int width = v.getMeasuredWidth();
                if (width > maxWidth.get()) {
                    maxWidth.set(width);
                }

                int height = v.getMeasuredHeight();
                if (height > maxHeight.get()) {
                    maxHeight.set(height);
                }
            });
        }
        setBitmapSize(maxWidth.get(), maxHeight.get());
    }

    private void setBitmapSize(int newWidth, int newHeight) {
        // A size change drops the old bitmap. A zero width or height leaves it null.
        if (bitmap != null && (newWidth != bitmap.getWidth() || newHeight != bitmap.getHeight())) {
            bitmap.recycle();
            bitmap = null;
        }
        if (bitmap == null && newWidth != 0 && newHeight != 0) {
            bitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
        }

    }

    private void drawView(Bitmap bitmap, final View view) {
        if (view.getMeasuredWidth() == 0 || view.getMeasuredHeight() == 0) {
            return;
        }
        // Obscured views are hidden only for this draw. Only those that were VISIBLE are
        // collected, so showViews restores exactly those.
        List<View> hiddenViews = hideObscuredViews(view);

        int[] locationOnScreen = new int[2];
        view.getLocationOnScreen(locationOnScreen);

        // A view at the screen origin draws straight into the bitmap. Other views are drawn into
        // the temp bitmap and copied at their screen offset.
        if (locationOnScreen[0] == 0 && locationOnScreen[1] == 0) {
            drawViewWithoutOffset(bitmap, view);
        } else {
            drawViewWithOffset(bitmap, view, locationOnScreen[0], locationOnScreen[1]);
        }

        showViews(hiddenViews);
    }

    private List<View> hideObscuredViews(View superView) {
        final ArrayList<View> hiddenViews = new ArrayList<>();
        for (Integer obscuredId : obscuredViewIds) {
            final View toHide = superView.findViewById(obscuredId);
            if (toHide.getVisibility() == View.VISIBLE) {
                toHide.setVisibility(View.INVISIBLE);
                hiddenViews.add(toHide);
            }
        }
        return hiddenViews;
    }

    private void drawViewWithoutOffset(Bitmap bitmap, final View view) {
        final Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
    }

    private void drawViewWithOffset(Bitmap bitmap, View view, int offsetX, int offsetY) {
        ensureTempBitmap(view.getMeasuredWidth(), view.getMeasuredHeight());
        Canvas tempCanvas = new Canvas(tempBitmap);
        view.draw(tempCanvas);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(tempBitmap, offsetX, offsetY, new Paint());
    }

    private void ensureTempBitmap(int width, int height) {
        // The temp bitmap only grows: a 100x200 one asked for 150x100 becomes 150x200. It is
        // cleared to transparent each time so pixels from an earlier, larger view are not copied.
        if (tempBitmap == null) {
            tempBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } else if (tempBitmap.getWidth() < width || tempBitmap.getHeight() < height) {
            int newWidth = tempBitmap.getWidth() >= width ? tempBitmap.getWidth() : width;
            int newHeight = tempBitmap.getHeight() >= height ? tempBitmap.getHeight() : height;
            tempBitmap.recycle();
            tempBitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
        }
        if (tempBitmap != null) {
            tempBitmap.eraseColor(Color.TRANSPARENT);
        }
    }

    private void showViews(List<View> views) {
        for (View view : views) {
            view.setVisibility(View.VISIBLE);
        }
    }

    private void handleTouchEvent(MotionEvent event) {
        View view = getFocusedView();
        if (view != null) {
            int[] viewLocation = new int[2];
            view.getLocationOnScreen(viewLocation);
            // Converts screen coordinates to view-local ones. A touch at (100, 300) on a view at
            // (0, 72) arrives at (100, 228).
            event.offsetLocation(-viewLocation[0], -viewLocation[1]);
            view.dispatchTouchEvent(event);
        }
        // Recycled whether or not a view took it, since the event belongs to this class once it is
        // passed to inject.
        event.recycle();
    }

    private void handleKeyEvent(KeyEvent event) {
        View view = getFocusedView();
        if (view != null) {
            view.dispatchKeyEvent(event);
            view.invalidate();
        }
    }

    private View getFocusedView() {
        // If several views report focus, the last one in the list wins.
        AtomicReference<View> v = new AtomicReference<>();

        for (Observable observable : manager.getViews()) {
            observable.performOnViewIfReferenceExists(view -> {
                if (view.isFocused()) {
                    v.set(view);
                }
            });
        }

        return v.get();
    }

    private void handleFlushCommands(ConditionVariable cv) {
        cv.open();
    }

    private void handleRelease() {
        if (tempBitmap != null) {
            tempBitmap.recycle();
            tempBitmap = null;
        }
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
        frame = null;
        System.gc();
    }

    private class UiHandler extends Handler {
        static final int SCREENSHOT = 4;
        static final int TOUCH_EVENT = 5;
        static final int KEY_EVENT = 6;
        static final int FLUSH_COMMANDS = 7;
        static final int RELEASE = 8;

        UiHandler() {
            // The main looper keeps all view access on the UI thread and handles messages in the
            // order they were posted.
            super(Looper.getMainLooper());
        }

        void message(int what, Object obj) {
            sendMessage(obtainMessage(what, obj));
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SCREENSHOT:
                    handleScreenshot();
                    break;
                case TOUCH_EVENT:
                    MotionEvent motionEvent = (MotionEvent) msg.obj;
                    InAppRC.this.handleTouchEvent(motionEvent);
                    break;
                case KEY_EVENT:
                    KeyEvent keyEvent = (KeyEvent) msg.obj;
                    InAppRC.this.handleKeyEvent(keyEvent);
                    break;
                case FLUSH_COMMANDS:
                    ConditionVariable cv = (ConditionVariable) msg.obj;
                    InAppRC.this.handleFlushCommands(cv);
                    break;
                case RELEASE:
                    InAppRC.this.handleRelease();
                    break;
                default:
                    break;
            }
        }
    }
}
