/*
 * Renders a remote whiteboard as an Android view. Freehand strokes go through a trail drawer, and
 * a laser pointer is painted as a single dot with the pointer paint. Pencil calls pass touch down,
 * move and up to the trail drawer. Pointer moves repaint only small rectangles around the old and
 * new dot. The trailDrawerCrashWithoutDrawing flag ties the calls together: a down sets it, a move
 * with the pencil down clears it, and only a cleared flag lets pencil-up send touchUp and lets
 * onClear fade the trail. Clearing ends in animationFinished, which empties the drawer and resets
 * the flags.
 */
package com.mivilin.rescuesdk.internal.streaming.whiteboard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.orange.dgil.trail.android.ITrailDrawer;
import com.orange.dgil.trail.android.animation.IAnimListener;
import com.orange.dgil.trail.android.impl.TrailDrawer;

/**
 * The whiteboard class that draws and supports laser pointer.
 *
 */
public class WhiteboardCanvas extends View implements Whiteboard, IAnimListener {

    /**
     * Quill size in micrometres and angle in degrees, passed to the trail drawer's quill
     * parameters in the constructor.
     */
    public static final int QUILL_WIDTH_UM = 1500;
    public static final int QUILL_HEIGHT_UM = 500;
    public static final int QUILL_ANGLE_DEG = 90;

    private static final int TRAIL_COLOR = Color.RED;


    private final Paint pointerPaint;
    /**
     * Stroke width of the pointer paint cast to int, used as the radius of the area repainted
     * around the dot; a width of 12.7 gives 12.
     */
    private final int pointerRadius;
    private int pointerX;
    private int pointerY;

    private boolean pointerVisible;
    private boolean pencilDown;

    /**
     * Starts true, so a clear or pencil-up before any stroke skips the trail drawer calls.
     */
    private boolean trailDrawerCrashWithoutDrawing = true;
    private ITrailDrawer trailDrawer;
    /**
     * Set by the first move with the pencil down and cleared only by animationFinished; read by
     * hasContent.
     */
    private boolean hasTrailContent;


    public WhiteboardCanvas(Context context, WhiteboardParams params) {
        super(context);
        this.trailDrawer = new TrailDrawer(this);
        this.trailDrawer.setMultistrokeEnabled(true);
        this.trailDrawer.getTrailOptions().setColor(TRAIL_COLOR);
        this.trailDrawer.getTrailOptions().setShadowEnabled(true);
        this.trailDrawer.getTrailOptions().setShadowColor(Color.BLACK);

        this.trailDrawer.setAnimationListener(this);
        this.trailDrawer.getTrailOptions().getQuillParameters().setQuillWidthHeightMicrometers(QUILL_WIDTH_UM, QUILL_HEIGHT_UM);
        this.trailDrawer.getTrailOptions().getQuillParameters().setQuillAngleDeg(QUILL_ANGLE_DEG);

        this.pointerPaint = params.getPointerPaint();
        this.pointerRadius = (int) pointerPaint.getStrokeWidth();
    }

    @Override
    public void onCreate() {
        // NO-OP
    }

    @Override
    public void onDrawingOn() {
        // NO-OP
    }

    @Override
    public void togglePointer(boolean visible) {
        this.pointerVisible = visible;
        // Repaints around the current position so the dot appears or vanishes at once.
        invalidateNearPointer();
    }

    @Override
    public void onPencilDown(int x, int y) {
        // While the pointer is showing no stroke is started, but the position and pencil state are
        // still updated.
        if (!this.pointerVisible) {
            try {
                this.trailDrawer.touchDown(x, y);
            } catch (IllegalArgumentException ignore) {
                // semi-expected, noop
            }
            this.trailDrawerCrashWithoutDrawing = true;
        }

        this.pointerX = x;
        this.pointerY = y;

        this.pencilDown = true;
    }

    @Override
    public void onPencilMoveTo(int x, int y) {
        // A move to the same point is ignored, so it causes no repaint and no touchMove.
        if ((x != this.pointerX) || (y != this.pointerY)) {
            if (this.pointerVisible) {
                // Repaints the old spot before the position changes so the previous dot is erased;
                // the call after the update draws the dot at the new spot.
                invalidateNearPointer();
            }
            if (this.pencilDown) {
                try {
                    this.trailDrawer.touchMove(x, y);
                } catch (IllegalArgumentException ignore) {
                    // semi-expected, noop
                }
                this.trailDrawerCrashWithoutDrawing = false;
                this.hasTrailContent = true;
            }
            this.pointerX = x;
            this.pointerY = y;
            if (this.pointerVisible) {
                invalidateNearPointer();
            }
        }
    }

    @Override
    public void onPencilUp() {
        this.pencilDown = false;

        // touchUp is sent only if a move happened since the last down or animationFinished; a tap
        // with no movement never reaches it.
        if (!this.trailDrawerCrashWithoutDrawing) {
            try {
                this.trailDrawer.touchUp();
            } catch (IllegalArgumentException ignore) {
                // semi-expected, noop
            }
        }
    }

    @Override
    public void onClear() {
        this.pencilDown = false;

        if (!this.trailDrawerCrashWithoutDrawing) {
            try {
                // animationFinished, registered as the animation listener in the constructor, is
                // where the strokes are removed.
                this.trailDrawer.getAnimationParameters().setTimeProperties(0, 500);
                this.trailDrawer.animateAlpha(TRAIL_COLOR);
            } catch (IllegalArgumentException ignore) {
                // semi-expected, noop
            }
        } else {
            // With nothing drawn there is no fade, so the reset is done directly.
            animationFinished();
        }
        this.invalidate(0, 0, getWidth(), getHeight());
    }

    public boolean hasContent() {
        // True while strokes remain or while the pointer is shown.
        return this.hasTrailContent || this.pointerVisible;
    }

    public Paint getPointerPaint() {
        return pointerPaint;
    }

    private void invalidateNearPointer() {
        int x = this.pointerX;
        int r = this.pointerRadius;
        int y = this.pointerY;
        // Example: a pointer at (100, 50) with radius 10 repaints the rectangle from (89, 39) to
        // (111, 61), one pixel beyond the radius on each side.
        this.invalidate(x - r - 1, y - r - 1, x + r + 1, y + r + 1);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        try {
            this.trailDrawer.draw(canvas);
        } catch (IllegalArgumentException ignore) {
            // semi-expected, noop
        }
        // The pointer is drawn after the trail so it stays on top.
        drawPointer(canvas);
    }

    private void drawPointer(Canvas canvas) {
        if (this.pointerVisible) {
            canvas.drawPoint(this.pointerX, this.pointerY, this.pointerPaint);
        }
    }

    @Override
    public void animationFinished() {
        this.trailDrawerCrashWithoutDrawing = true;
        this.trailDrawer.clear();
        this.hasTrailContent = false;
    }
}
