/*
 * Stand-in for the warkiz IndicatorSeekBar (not served on Maven Central): a plain
 * android.widget.SeekBar between a minimum and a maximum that reports its changes to an
 * OnSeekChangeListener.
 */
package com.warkiz.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class IndicatorSeekBar extends SeekBar {

    private OnSeekChangeListener listener;

    public IndicatorSeekBar(Context context) {
        this(context, null);
    }

    public IndicatorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (listener != null) {
                    listener.onSeeking(new SeekParams(IndicatorSeekBar.this, progress, fromUser));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (listener != null) {
                    listener.onStartTrackingTouch(IndicatorSeekBar.this);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (listener != null) {
                    listener.onStopTrackingTouch(IndicatorSeekBar.this);
                }
            }
        });
    }

    public void setOnSeekChangeListener(OnSeekChangeListener listener) {
        this.listener = listener;
    }

    /** Sets the lowest value; a minimum above the current maximum raises the maximum with it. */
    @Override
    public synchronized void setMin(int min) {
        if (min > getMax()) {
            super.setMax(min);
        }
        super.setMin(min);
    }

    /** Sets the highest value; a maximum below the current minimum lowers the minimum with it. */
    @Override
    public synchronized void setMax(int max) {
        if (max < getMin()) {
            super.setMin(max);
        }
        super.setMax(max);
    }
}
