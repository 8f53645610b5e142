package com.mivilin.rescuesdk.internal.streaming;

import android.graphics.Point;

/**
 * Interface for scaling coordinates
 */
public interface Scaler {
    /**
     * Scales a point down.
     * Used to translate a {@param pointOnScaledScreenshot} of a scaled down screenshot's coordinates
     * to original screen coordinates.
     *
     * @param pointOnScaledScreenshot
     */
    Point scaleDown(Point pointOnScaledScreenshot);

    /**
     * Scales a value up
     * Used to translate coordinates on the actual screen to a point on the scaled down screenshot
     *
     * @param originalCoordinate
     */
    int scaleUp(int originalCoordinate);

    /**
     * Should be called when the streaming quality changes to update the parameters of the scaler
     * @param quality
     */
    void setQuality(Quality quality);

    /**
     * This scaler instance will not scale actual values, rather will use the other one to do that,
     * without itself being notified on quality changes. in other words the scaler instance passed
     * as parameter will react on quality change events and will impact upon this one.
     * @param otherScaler
     */
    void alsoScale(Scaler otherScaler);
}
