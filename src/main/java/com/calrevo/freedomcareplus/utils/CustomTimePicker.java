package com.calrevo.freedomcareplus.utils;

import android.app.Dialog;
import android.util.Log;
import android.view.View;
import android.widget.NumberPicker;

import com.calrevo.freedomcareplus.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Custom time picker built from number pickers.
 *  - Supports minute intervals.
 */
public class CustomTimePicker {
    /**
     * Hour and AM/PM values are in 12-hour form unless mIs24Hour is set; the minute spinner holds
     * an index, not a minute.
     */
    private final static String TAG = "CustomTimePicker";
    private NumberPicker hourSpinner;
    private NumberPicker minuteSpinner;
    private NumberPicker ampmSpinner;
    private boolean mIs24Hour;
    private int mInterval;
    private OnTimeChangedListener onTimeChangedListener;

    private NumberPicker.OnValueChangeListener changeListener = new NumberPicker.OnValueChangeListener() {
        /**
         * Called when the current value of the picker spinner changes.
         *
         * @param picker The picker associated with the listener.
         * @param oldVal The old value returned by the picker spinner.
         * @param newVal The new value returned by the picker spinner.
         */
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            // Converts the 12-hour display to hour-of-day before notifying: 12 AM gives 0, 12 PM
            // stays 12, and 3 PM gives 15.
            if (onTimeChangedListener != null) {
                int hourOfDay = hourSpinner.getValue();
                if (!mIs24Hour) {
                    if (ampmSpinner.getValue() == 0) { //AM
                        if (hourOfDay == 12)
                            hourOfDay = 0;
                    } else {
                        if (hourOfDay != 12)
                            hourOfDay += 12;
                    }
                }
                onTimeChangedListener.onTimeChanged(hourOfDay, getCurrentMinute());
            }
        }
    };

    /**
     * Callback interface for Custom Time Picker.
     */
    public interface OnTimeChangedListener {
        void onTimeChanged(int hour, int minute);
    }

    public void setOnTimeChangedListener(OnTimeChangedListener listener) {
        onTimeChangedListener = listener;
    }

    /**
     * Binds the number pickers of the given dialog.
     * @param rootView Parent inflated Dialog.
     * @param adjustToInterval Minute interval; picked minutes snap to it
     *                         (rounded down).
     * @param is24Hr Set true for 24-hr. Default false is for AM/PM.
     */
    public CustomTimePicker(Dialog rootView, int adjustToInterval, boolean is24Hr) {
        setInterval(1);
        mIs24Hour = is24Hr;
        // setInterval always assigns mInterval, so it is 1, 5, 10, 15, 20 or 30 before the minute
        // range below divides by it.
        setInterval(adjustToInterval);
        hourSpinner = (NumberPicker) rootView.findViewById(R.id.npHour);
        if (mIs24Hour) {
            hourSpinner.setMinValue(0);
            hourSpinner.setMaxValue(23);
        } else {
            hourSpinner.setMinValue(1);
            hourSpinner.setMaxValue(12);
        }
        hourSpinner.setOnValueChangedListener(changeListener);
        minuteSpinner = (NumberPicker) rootView.findViewById(R.id.npMinute);
        minuteSpinner.setMinValue(0);
        // Every allowed interval divides 60, so the index range matches the labels from
        // setMinuteStrings. For example, interval 15 gives indices 0..3, shown as 00, 15, 30, 45.
        minuteSpinner.setMaxValue((60 / mInterval) - 1);
        setMinuteStrings();
        minuteSpinner.setOnValueChangedListener(changeListener);
        ampmSpinner = (NumberPicker) rootView.findViewById(R.id.npAMPM);
        if (mIs24Hour) {
            ampmSpinner.setVisibility(View.GONE);
        } else {
            setAMPMStrings();
            ampmSpinner.setMinValue(0);
            ampmSpinner.setMaxValue(1);
            ampmSpinner.setOnValueChangedListener(changeListener);
        }
    }

    /**
     * Any other value, including 0 or a negative one, falls back to 1.
     */
    private void setInterval(int interval) {
        if (interval == 1 || interval == 5 || interval == 10 || interval == 15
                || interval == 20 || interval == 30) {
            mInterval = interval;
        } else {
            mInterval = 1;
        }
    }

    /**
     *  Clear focus from the number pickers, so values typed into
     *  them are committed.
     */
    public void clearFieldFocus() {
        try {
            hourSpinner.clearFocus();
            minuteSpinner.clearFocus();
            ampmSpinner.clearFocus();
        } catch (Exception exc) {
            Log.e(TAG, "exception clearing focus?");
        }
    }

    private void setMinuteStrings() {
        List<String> minuteList = new ArrayList<>();
        for (int i=0; i<60; i+= mInterval) {
            minuteList.add(String.format("%02d", i));
        }
        String [] displayedValues = new String[minuteList.size()];
        displayedValues = minuteList.toArray(displayedValues);
        minuteSpinner.setDisplayedValues(displayedValues);
        minuteSpinner.setWrapSelectorWheel(true);
    }

    private void setAMPMStrings() {
        String [] apValues = { "AM", "PM" };
        ampmSpinner.setDisplayedValues(apValues);
        ampmSpinner.setWrapSelectorWheel(true);
    }

    /**
     * Returns the raw spinner value. In 12-hour mode this is 1..12 with no AM/PM applied, unlike
     * the value passed to the listener.
     */
    public Integer getCurrentHour() {
        return hourSpinner.getValue();
    }

    /**
     * Expects hour-of-day 0..23. 0 shows as 12 AM, 12 as 12 PM, and 13 as 1 PM.
     */
    public void setCurrentHour(Integer hour) {
        if (!mIs24Hour) {
            if (hour >= 12)
                ampmSpinner.setValue(1);
            else
                ampmSpinner.setValue(0);
            if (hour == 0)
                hourSpinner.setValue(12);
            else if (hour > 12)
                hourSpinner.setValue(hour - 12);
            else
                hourSpinner.setValue(hour);
        } else {
            hourSpinner.setValue(hour);
        }
    }

    public Integer getCurrentMinute() {
        int index = minuteSpinner.getValue();
        // For example, index 3 with interval 15 gives minute 45.
        return index * mInterval;
    }

    public void setCurrentMinute(Integer minute) {
        if (mInterval == 0)
            mInterval = 1;
        // Integer division snaps down, so minute 50 with interval 15 selects index 3, shown as 45.
        minuteSpinner.setValue(minute / mInterval);
    }
}
