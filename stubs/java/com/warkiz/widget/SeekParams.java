/*
 * Stand-in for the warkiz IndicatorSeekBar (not served on Maven Central): one value change of the
 * seek bar: the bar, its new value and whether the user made it.
 */
package com.warkiz.widget;

public class SeekParams {
    public final IndicatorSeekBar seekBar;
    public final int progress;
    public final boolean fromUser;

    SeekParams(IndicatorSeekBar seekBar, int progress, boolean fromUser) {
        this.seekBar = seekBar;
        this.progress = progress;
        this.fromUser = fromUser;
    }
}
