/*
 * Stand-in for the Orange trail drawing library (not served on Maven Central): draws the strokes
 * traced with touch events on a view, and fades them out.
 */
package com.orange.dgil.trail.android;

import android.graphics.Canvas;

import com.orange.dgil.trail.android.animation.AnimParameters;
import com.orange.dgil.trail.android.animation.IAnimListener;

public interface ITrailDrawer {
    /** True keeps earlier strokes when a new one starts; false replaces them. */
    void setMultistrokeEnabled(boolean enabled);

    TrailOptions getTrailOptions();

    AnimParameters getAnimationParameters();

    void setAnimationListener(IAnimListener listener);

    void touchDown(int x, int y);

    void touchMove(int x, int y);

    void touchUp();

    void draw(Canvas canvas);

    /** Fades the strokes out from the given color; the listener hears when it is done. */
    void animateAlpha(int color);

    void clear();
}
