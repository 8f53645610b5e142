/*
 * Supplies the paints used for drawing and for the laser pointer.
 */
package com.mivilin.rescuesdk.internal.streaming.whiteboard;

import android.graphics.Paint;

/**
 * Provides paints data.
 *
 */
public interface WhiteboardParams {

    Paint getDrawingPaint();

    Paint getPointerPaint();

}
