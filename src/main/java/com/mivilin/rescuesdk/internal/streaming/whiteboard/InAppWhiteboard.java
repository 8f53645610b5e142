/*
 * Draws the whiteboard inside the app's own views: after onCreate registers it with the
 * ViewManager, each dataset change picks a container view, and the canvas is destroyed and
 * re-created through the provider whenever that container differs from the canvas's parent.
 * Drawing calls go to the current canvas and are ignored while none exists. Incoming pencil
 * coordinates are screen-relative and are converted to the canvas's own coordinates.
 */
package com.mivilin.rescuesdk.internal.streaming.whiteboard;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.mivilin.rescuesdk.internal.streaming.inapp.viewmanager.Observable;
import com.mivilin.rescuesdk.internal.streaming.inapp.viewmanager.ViewManager;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class InAppWhiteboard implements Whiteboard, ViewManager.ViewListChangeListener {

    private final ViewManager viewManager;
    private WhiteboardCanvas canvas;
    private WhiteboardCanvasProvider canvasProvider;


    public InAppWhiteboard(ViewManager viewManager, WhiteboardCanvasProvider canvasProvider) {
        this.viewManager = viewManager;
        this.canvasProvider = canvasProvider;
    }

    @Override
    public void onCreate() {
        viewManager.addListener(this);
    }

    @Override
    public void togglePointer(boolean pointerOn) {
        if (canvas != null) {
            canvas.togglePointer(pointerOn);
        }
    }

    @Override
    public void onDrawingOn() {
        // NOOP
    }

    @Override
    public void onPencilDown(int x, int y) {
        if (canvas != null) {
            // Subtracts the canvas's on-screen origin: with the canvas at (0, 80), a pencil at
            // (100, 300) lands at (100, 220) on the canvas.
            int[] positionOnScreen = new int[2];
            canvas.getLocationOnScreen(positionOnScreen);
            canvas.onPencilDown(x - positionOnScreen[0], y - positionOnScreen[1]);
        }
    }

    @Override
    public void onPencilMoveTo(int x, int y) {
        if (canvas != null) {
            int[] positionOnScreen = new int[2];
            canvas.getLocationOnScreen(positionOnScreen);
            canvas.onPencilMoveTo(x - positionOnScreen[0], y - positionOnScreen[1]);
        }
    }

    @Override
    public void onPencilUp() {
        if (canvas != null) {
            canvas.onPencilUp();
        }
    }

    @Override
    public void onClear() {
        if (canvas != null) {
            canvas.onClear();
        }
    }

    @Override
    public void onDatasetChanged(List<Observable> newData) {
        ViewGroup newTop = getTopViewContainer(newData);

        if (hasTopViewChanged(newTop)) {
            recreateCanvas(newTop);
        }
    }

    /**
     * Returns the container of the last observable in the list whose view, or that view's parent,
     * is a supported layout; null if none qualifies. AtomicReference lets the lambda write a
     * result the enclosing method can read.
     */
    private ViewGroup getTopViewContainer(List<Observable> newData) {
        final AtomicReference<ViewGroup> topView = new AtomicReference<>();
        for (Observable observable : newData) {
            observable.performOnViewIfReferenceExists(view -> {
                ViewGroup viewGroup = getViewGroupOrParent(view);
                if (supportsWhiteboard(viewGroup)) {
                    topView.set(viewGroup);
                }
            });
        }
        return topView.get();
    }

    /**
     * Returns the view itself when it is a group, else its parent when that is a group, else null.
     */
    private ViewGroup getViewGroupOrParent(View view){
        if(view instanceof ViewGroup){
            return (ViewGroup) view;
        } else {
            ViewParent parent = view.getParent();
            if(parent instanceof ViewGroup){
                return (ViewGroup) parent;
            }
        }
        return null;
    }

    /**
     * A null group fails every instanceof test and so is never chosen.
     */
    private boolean supportsWhiteboard(ViewGroup viewGroup) {
        return viewGroup instanceof FrameLayout ||
                viewGroup instanceof RelativeLayout ||
                viewGroup instanceof AbsoluteLayout;
    }

    private boolean hasTopViewChanged(ViewGroup newTop) {
        // True when no canvas exists, even if newTop is null; recreateCanvas then creates nothing.
        return canvas == null || (ViewGroup) canvas.getParent() != newTop;
    }

    private void recreateCanvas(final ViewGroup viewGroup) {
        if (canvas != null) {
            canvasProvider.destroyCanvas(canvas);
            canvas = null;
        }
        if (viewGroup != null) {
            canvas = canvasProvider.createCanvas(viewGroup);
        }
    }
}
