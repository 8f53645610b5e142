package com.calrevo.freedomcareplus.camera;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;

import com.google.android.gms.vision.face.Face;

/**
 * Draws a box around a tracked face, with the face's id above it.
 */
public class FaceGraphic extends GraphicOverlay.Graphic {

    private static final float BOX_STROKE_WIDTH = 4.0f;
    private static final float ID_TEXT_SIZE = 36.0f;

    private final Paint mBoxPaint;
    private final Paint mIdPaint;

    private volatile Face mFace;
    private int mFaceId;

    public FaceGraphic(GraphicOverlay overlay) {
        super(overlay);
        mBoxPaint = new Paint();
        mBoxPaint.setColor(Color.GREEN);
        mBoxPaint.setStyle(Paint.Style.STROKE);
        mBoxPaint.setStrokeWidth(BOX_STROKE_WIDTH);
        mIdPaint = new Paint();
        mIdPaint.setColor(Color.GREEN);
        mIdPaint.setTextSize(ID_TEXT_SIZE);
    }

    public void setId(int id) {
        mFaceId = id;
    }

    /**
     * Keeps the latest position of the face and redraws the overlay.
     */
    public void updateFace(Face face) {
        mFace = face;
        postInvalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        Face face = mFace;
        if (face == null) {
            return;
        }
        // the face position is its upper left corner in preview coordinates
        PointF position = face.getPosition();
        float centerX = translateX(position.x + face.getWidth() / 2f);
        float centerY = translateY(position.y + face.getHeight() / 2f);
        float halfWidth = scaleX(face.getWidth() / 2f);
        float halfHeight = scaleY(face.getHeight() / 2f);
        float left = centerX - halfWidth;
        float top = centerY - halfHeight;
        canvas.drawRect(left, top, centerX + halfWidth, centerY + halfHeight, mBoxPaint);
        canvas.drawText("id: " + mFaceId, left, top - BOX_STROKE_WIDTH, mIdPaint);
    }
}
