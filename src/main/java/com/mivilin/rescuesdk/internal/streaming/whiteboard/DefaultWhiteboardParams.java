/*
 * Supplies red, round-capped, anti-aliased paints for drawn lines and for the semi-transparent
 * pointer, with stroke widths converted from dip to pixels once at construction.
 */
package com.mivilin.rescuesdk.internal.streaming.whiteboard;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;

public class DefaultWhiteboardParams implements WhiteboardParams {

    static final float LINE_WIDTH_IN_DIP = 4f;
    static final float POINTER_WIDTH_IN_DIP = 20f;
    static final int POINTER_ALPHA = 200;

    private float lineWidth;
    private float pointerWidth;

    public DefaultWhiteboardParams(Context context) {
        float ratio = context.getResources().getDisplayMetrics().density;
        this.pointerWidth = POINTER_WIDTH_IN_DIP * ratio;
        this.lineWidth = LINE_WIDTH_IN_DIP * ratio;
    }

    @Override
    public Paint getPointerPaint() {
        // A new Paint is built on every call, so changes to one returned Paint never affect later
        // ones.
        Paint lazerPointer = createPaint(pointerWidth);
        lazerPointer.setAlpha(POINTER_ALPHA);
        return lazerPointer;
    }

    @Override
    public Paint getDrawingPaint() {
        return createPaint(lineWidth);
    }

    private Paint createPaint(float width) {
        Paint paint = new Paint();
        paint.setColor(Color.RED);
        paint.setStrokeWidth(width);
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        return paint;
    }
}
