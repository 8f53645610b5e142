/*
 * Stand-in for the Orange trail drawing library (not served on Maven Central): when a trail
 * animation starts (delay) and how long it runs, in milliseconds.
 */
package com.orange.dgil.trail.android.animation;

public class AnimParameters {

    private int delayMs;
    private int durationMs = 300;

    public void setTimeProperties(int delayMs, int durationMs) {
        this.delayMs = delayMs;
        this.durationMs = durationMs;
    }

    public int getDelayMs() {
        return delayMs;
    }

    public int getDurationMs() {
        return durationMs;
    }
}
