/*
 * Stand-in for the Orange trail drawing library (not served on Maven Central): keeps the strokes
 * traced on a view as paths, draws them with the trail's color, pen width and optional shadow,
 * and fades them out on request.
 */
package com.orange.dgil.trail.android.impl;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.orange.dgil.trail.android.ITrailDrawer;
import com.orange.dgil.trail.android.QuillParameters;
import com.orange.dgil.trail.android.TrailOptions;
import com.orange.dgil.trail.android.animation.AnimParameters;
import com.orange.dgil.trail.android.animation.IAnimListener;

import java.util.ArrayList;
import java.util.List;

public class TrailDrawer implements ITrailDrawer {

    private static final float MICROMETERS_PER_INCH = 25400f;

    private final View view;
    private final TrailOptions trailOptions = new TrailOptions();
    private final AnimParameters animParameters = new AnimParameters();
    private final List<Path> strokes = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Path current;
    private boolean multistroke;
    private IAnimListener animListener;
    private int color;
    private int alpha = 255;

    public TrailDrawer(View view) {
        this.view = view;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    @Override
    public void setMultistrokeEnabled(boolean enabled) {
        multistroke = enabled;
    }

    @Override
    public TrailOptions getTrailOptions() {
        return trailOptions;
    }

    @Override
    public AnimParameters getAnimationParameters() {
        return animParameters;
    }

    @Override
    public void setAnimationListener(IAnimListener listener) {
        animListener = listener;
    }

    @Override
    public synchronized void touchDown(int x, int y) {
        if (!multistroke) {
            strokes.clear();
        }
        color = trailOptions.getColor();
        alpha = 255;
        current = new Path();
        current.moveTo(x, y);
        strokes.add(current);
        view.postInvalidate();
    }

    /** Extends the stroke in progress; a move with no stroke started starts one here. */
    @Override
    public synchronized void touchMove(int x, int y) {
        if (current == null) {
            touchDown(x, y);
            return;
        }
        current.lineTo(x, y);
        view.postInvalidate();
    }

    @Override
    public synchronized void touchUp() {
        current = null;
    }

    @Override
    public synchronized void draw(Canvas canvas) {
        if (strokes.isEmpty()) {
            return;
        }
        QuillParameters quill = trailOptions.getQuillParameters();
        float micrometers = Math.max(quill.getWidthMicrometers(), quill.getHeightMicrometers());
        float dpi = view.getResources().getDisplayMetrics().xdpi;
        float width = Math.max(1f, micrometers / MICROMETERS_PER_INCH * dpi);
        paint.setStrokeWidth(width);
        paint.setColor(color);
        paint.setAlpha(Color.alpha(color) * alpha / 255);
        if (trailOptions.isShadowEnabled()) {
            paint.setShadowLayer(width, 0, 0, trailOptions.getShadowColor());
        } else {
            paint.clearShadowLayer();
        }
        for (Path stroke : strokes) {
            canvas.drawPath(stroke, paint);
        }
    }

    /** Fades the trail, drawn in color, to transparent; then the listener clears it (or this does). */
    @Override
    public void animateAlpha(int fadeColor) {
        mainHandler.post(() -> {
            synchronized (this) {
                color = fadeColor;
            }
            ValueAnimator fade = ValueAnimator.ofInt(255, 0);
            fade.setStartDelay(animParameters.getDelayMs());
            fade.setDuration(animParameters.getDurationMs());
            fade.addUpdateListener(a -> {
                synchronized (this) {
                    alpha = (Integer) a.getAnimatedValue();
                }
                view.invalidate();
            });
            fade.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (animListener != null) {
                        animListener.animationFinished();
                    } else {
                        clear();
                    }
                    view.invalidate();
                }
            });
            fade.start();
        });
    }

    @Override
    public synchronized void clear() {
        strokes.clear();
        current = null;
        alpha = 255;
        view.postInvalidate();
    }
}
