/*
 * Stand-in for the warkiz IndicatorSeekBar (not served on Maven Central): hears the seek bar's
 * value changes and touches.
 */
package com.warkiz.widget;

public interface OnSeekChangeListener {
    void onSeeking(SeekParams seekParams);

    void onStartTrackingTouch(IndicatorSeekBar seekBar);

    void onStopTrackingTouch(IndicatorSeekBar seekBar);
}
