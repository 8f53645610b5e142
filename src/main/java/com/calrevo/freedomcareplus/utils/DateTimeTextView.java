package com.calrevo.freedomcareplus.utils;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrevo.freedomcareplus.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * TextView showing a date and/or time, edited through a picker dialog.
 */
public class DateTimeTextView extends TextView {

    /*
     * OVERVIEW
     *
     * Main view: TextView
     * Dialog includes DatePicker or Time Picker
     *
     * setDateChooser  // date dialog only, no time
     * setTimeChooser  // time dialog only, no date
     * setDateTimeChooser  // DateTime dialog with switch button between.
     *
     * Set max / min time with longs, not Strings.
     *   setMinTime(long milliseconds)
     *   setMaxTime(long milliseconds)
     *
     * setClearHighlightOnChange: clear the highlight when the value changes.
     */

    /*------------------ Constants ----------------------*/
    private static final int ALLOW_CHOOSE_DATE = 0;
    private static final int ALLOW_CHOOSE_TIME = 1;
    private static final int ALLOW_CHOOSE_DATE_TIME = 2;

    /**
     * -1 means no bound, so a bound of exactly -1 ms cannot be set.
     */
    private static final long NULL_LONG = -1L;

    /*---------------------- Members --------------------*/
    private Context mContext;
    private TextView tvMe;  //display the date/time
    private TextView tvDateTime; //display date and/or time after numbers changed
    private SSS_Utils mUtils;
    private Dialog dateTimeDialog;

    private DatePicker dateTimeDatePicker;
    private CustomTimePicker dateTimeTimePicker;
    private LinearLayout llDate;
    private LinearLayout llTime;
    private LinearLayout llSwitch;

    private int chooseType; //which choose, date or time, or dateTime.
    private boolean mIs24Hour; // 24-hr time selector. Default (false) is AM/PM.

    private String mFormat;
    private boolean dataChanged;
    private Calendar mCalendar;
    private Calendar pickerCalendar;
    private long minTime;
    private long maxTime;
    private int minuteInterval = 1;
    private SimpleDateFormat sdf;
    private Button btnSwitch; // switch between date and time choosers in the date/time dialog.

    private int dialogTitleId;
    private boolean clearHighlightOnChange;
    private boolean highlightIsOn;


    // Listener interface.
    private DateTimeChangeListener mListener = null;
    public interface DateTimeChangeListener {
        void onDateTimeChanged(View dateTimeView, Calendar initialDateTime,
                               Calendar finalDateTime);
    }
    public void setOnDateTimeChangeListener(DateTimeChangeListener listener) {
        mListener = listener;
    }

    /*------------------------------- Constructors ---------------------*/
    public DateTimeTextView(Context context) {
        super(context);
        initialize(context);
    }

    public DateTimeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public DateTimeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    private View.OnClickListener myOnClick = new View.OnClickListener() {
        @Override
        public void onClick (View v) {
            showDateTimeDialog();
        }
    };

    private DatePicker.OnDateChangedListener dateListener = new DatePicker.OnDateChangedListener() {

        /**
         * Called upon a date change.
         *
         * @param view        The view associated with this listener.
         * @param year        The year that was set.
         * @param monthOfYear The month that was set (0-11) for compatibility
         *                    with {@link Calendar}.
         * @param dayOfMonth  The day of the month that was set.
         */
        @Override
        public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            pickerCalendar.set(Calendar.YEAR, year);
            pickerCalendar.set(Calendar.MONTH, monthOfYear);
            pickerCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            tvDateTime.setText(sdf.format(pickerCalendar.getTime()));
        }
    };

    private CustomTimePicker.OnTimeChangedListener timeListener =
            new CustomTimePicker.OnTimeChangedListener() {
        /**
         * Called upon a time change.
         *
         * @param hour   The hour that was set.
         * @param minute The minute that was set.
         */
        @Override
        public void onTimeChanged(int hour, int minute) {
            pickerCalendar.set(Calendar.HOUR_OF_DAY, hour);
            pickerCalendar.set(Calendar.MINUTE, minute);
            tvDateTime.setText(sdf.format(pickerCalendar.getTime()));
        }
    };

    private OnClickListener switchButtonListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (llDate.getVisibility() == View.VISIBLE) {
                llDate.setVisibility(View.GONE);
                llTime.setVisibility(View.VISIBLE);
                btnSwitch.setText(R.string.btn_change_date);
            } else {
                llDate.setVisibility(View.VISIBLE);
                llTime.setVisibility(View.GONE);
                btnSwitch.setText(R.string.btn_change_time);
            }
        }
    };

    /*--------------------- METHODS -----------------------------*/
    private void initialize(Context context) {

        tvMe = this;
        mContext = context;
        chooseType = ALLOW_CHOOSE_DATE_TIME;
        mIs24Hour = false;  // default is AM/PM
        dialogTitleId = R.string.enter_date_time_title;

        // The view's tag holds the date format, if set.
        Object tag = getTag();
        // The view's tag, if set, is used as the SimpleDateFormat pattern. The default prints 2:05
        // PM as "02:05", with no AM/PM.
        mFormat = (tag != null) ? tag.toString() : null;
        if (mFormat == null)
            mFormat = "yyyy-MM-dd hh:mm";
        sdf = new SimpleDateFormat(mFormat, Locale.US);
        minTime = NULL_LONG;
        maxTime = NULL_LONG;
        mCalendar = Calendar.getInstance();
        // Seconds and milliseconds are zeroed so the stored time has minute precision.
        mCalendar.set(Calendar.SECOND, 0);
        mCalendar.set(Calendar.MILLISECOND, 0);

        // If blank, set hint.
        String hint = null;
        if (getHint() != null)
            hint = getHint().toString();
        // An empty hint is replaced by the current time in the display format.
        if (hint == null || (hint != null && hint.length() == 0)) {
            Calendar now = Calendar.getInstance();
            setHint(sdf.format(now.getTime()));
        }
        pickerCalendar = Calendar.getInstance();
        mUtils = new SSS_Utils(null, mContext);
        setOnClickListener(myOnClick);
        dataChanged = false;
        clearHighlightOnChange = false;
        highlightIsOn = false;
        minuteInterval = 1;
    }

    /**
     * Mark date as read-only, so onClick listener will not be applied.
     */
    public void setReadOnly(boolean isReadOnly) {
        if (isReadOnly)
            setOnClickListener(null);
        else
            setOnClickListener(myOnClick);
    }

    public void setClearHighlightOnChange(boolean clearHighlightOnChange) {
        this.clearHighlightOnChange = clearHighlightOnChange;
    }


    public void setDateChooser() {
        chooseType = ALLOW_CHOOSE_DATE;
    }

    public void setTimeChooser() {
        chooseType = ALLOW_CHOOSE_TIME;
    }
    public void setDateTimeChooser() {
        chooseType = ALLOW_CHOOSE_DATE_TIME;
    }
    public void setDateTimeFormat(String format) {
        mFormat = format;
        // Already displayed text is not reformatted; the new pattern applies from the next update.
        sdf = new SimpleDateFormat(mFormat);
    }
    public void setIs24Hour(boolean is24Hr) {mIs24Hour = is24Hr; }
    public void setMinTime(long lMinTime) {minTime = lMinTime;}
    public void setMaxTime(long lMaxTime) {maxTime = lMaxTime;}

    /**
     *  Set minute interval. So can adjust chosen minute, snap to
     *  nearest "accepted" interval.
     *
     * @param interval 1, 5, 10, 15, 20 or 30. The time picker treats
     *                 anything else as 1.
     */
    public void setMinuteInterval (int interval) {
        // The interval must not be 0, because fixMinutes divides by it. The stored minute is
        // snapped down right away, while the picker treats unsupported values as 1.
        minuteInterval = interval;
        fixMinutes();
    }
    /**
     *  Set Dialog Title String ID.
     *
     * @param titleId String id, from R.strings
     */
    public void setDialogTitleId(int titleId) {
        dialogTitleId = titleId;
        }

    private void fixMinutes() {
        int minutes = mCalendar.get(Calendar.MINUTE);
        // Rounds down. For example, 52 with interval 15 becomes 45.
        minutes = (minutes / minuteInterval) * minuteInterval;
        mCalendar.set(Calendar.MINUTE, minutes);
    }

    /**
     * Make my date the same as parent date
     *
     * @param cal Calendar or parent Calendar value.
     *            Set self.calendar = parent.calendar
     */
    public void setDateTime(Calendar cal) {
        // Keeps the caller's Calendar object itself. Zeroing the seconds and later selections from
        // the dialog also change the caller's instance.
        mCalendar = cal;
        mCalendar.set(Calendar.SECOND, 0);
        mCalendar.set(Calendar.MILLISECOND, 0);
        if (minuteInterval > 1)
            fixMinutes();
        tvMe.setText(sdf.format(mCalendar.getTime()));
        dataChanged = false;
    }
    public void setDateTime(long milliseconds) {
        mCalendar.setTimeInMillis(milliseconds);
        mCalendar.set(Calendar.SECOND, 0);
        mCalendar.set(Calendar.MILLISECOND, 0);
        if (minuteInterval > 1)
            fixMinutes();
        tvMe.setText(sdf.format(mCalendar.getTime()));
        dataChanged = false;
    }

    public Calendar getDateTime () {
        // Returns the internal Calendar. Changing it alters this view's value without updating the
        // displayed text.
        return mCalendar;
    }
    public long getMinTime () { return minTime; }
    public long getMaxTime () { return maxTime; }
    public boolean isHighlighted() {return highlightIsOn; }

    /**
     *  Check the time against min / max; show an error dialog if out of range.
     */
    private boolean timestampInRange (long millisec) {
        // Both bounds are inclusive, and a bound of NULL_LONG is skipped. An out-of-range value
        // also shows an error dialog.
        boolean inRange = true;
        if (minTime != NULL_LONG && millisec < minTime)
            inRange = false;
        if (maxTime != NULL_LONG && millisec > maxTime)
            inRange = false;
        if (!inRange)
            mUtils.showMessageDlg(R.string.input_error, R.string.time_input_error);
        return inRange;
    }

    /**
     *  Display Dialog to user.
     */
    private void showDateTimeDialog () {

        // The dialog edits a copy, so Cancel or an out-of-range selection leaves mCalendar
        // unchanged.
        pickerCalendar.setTimeInMillis(mCalendar.getTimeInMillis());
        dateTimeDialog = new Dialog(mContext);

        dateTimeDialog.setContentView(R.layout.dialog_date_time);
        dateTimeDialog.setTitle(dialogTitleId);
        ((Button) dateTimeDialog.findViewById(R.id.btnSelect)).setOnClickListener(dialogButtonListener);
        ((Button) dateTimeDialog.findViewById(R.id.btnCancel)).setOnClickListener(dialogButtonListener);
        dateTimeDatePicker = dateTimeDialog.findViewById(R.id.dpDate);
        // A new picker is built on each open, because each dialog inflates new number pickers.
        dateTimeTimePicker = new CustomTimePicker(dateTimeDialog, minuteInterval, mIs24Hour);

        llDate = dateTimeDialog.findViewById(R.id.llDate);
        llTime = dateTimeDialog.findViewById(R.id.llTime);
        llSwitch = dateTimeDialog.findViewById(R.id.llSwitch);

        dateTimeDatePicker.setCalendarViewShown(false);  // use default spinner version.
        dateTimeDatePicker.init(pickerCalendar.get(Calendar.YEAR),
                pickerCalendar.get(Calendar.MONTH),
                pickerCalendar.get(Calendar.DAY_OF_MONTH),
                dateListener);
        // The time picker is given hour-of-day; it converts it to 12-hour form and AM/PM itself.
        dateTimeTimePicker.setCurrentHour(pickerCalendar.get(Calendar.HOUR_OF_DAY));
        dateTimeTimePicker.setCurrentMinute(pickerCalendar.get(Calendar.MINUTE));
        dateTimeTimePicker.setOnTimeChangedListener(timeListener);
        tvDateTime = dateTimeDialog.findViewById(R.id.tvDateTime);
        tvDateTime.setText(sdf.format(pickerCalendar.getTime()));
        
        // The date-and-time mode opens on the time pickers with the date hidden; the switch button
        // toggles between them.
        switch (chooseType) {
            case ALLOW_CHOOSE_DATE:
                dateTimeDialog.findViewById(R.id.llTime).setVisibility(View.GONE);
                dateTimeDialog.findViewById(R.id.llSwitch).setVisibility(View.GONE);
                break;
            case ALLOW_CHOOSE_TIME:
                dateTimeDialog.findViewById(R.id.llDate).setVisibility(View.GONE);
                dateTimeDialog.findViewById(R.id.llSwitch).setVisibility(View.GONE);
                break;
            case ALLOW_CHOOSE_DATE_TIME:
                dateTimeDialog.findViewById(R.id.llDate).setVisibility(View.GONE);
                btnSwitch = dateTimeDialog.findViewById(R.id.btnSwitch);
                btnSwitch.setOnClickListener(switchButtonListener);
                btnSwitch.setText(R.string.btn_change_date);
                break;
        }

        dateTimeDialog.setCancelable(true);
        // The back key cancels, but a touch outside does not.
        dateTimeDialog.setCanceledOnTouchOutside(false);
        dateTimeDialog.show();
    }

    private android.view.View.OnClickListener dialogButtonListener = new android.view.View.OnClickListener() {

        @Override
        public void onClick(View view) {

            // Clear focus so values typed into the pickers are committed.
            if (dateTimeTimePicker != null)
                dateTimeTimePicker.clearFieldFocus();
            // Both buttons close the dialog; only Select copies the picked value.
            dateTimeDialog.dismiss();
            if (view.getId() == R.id.btnSelect) {
                if (timestampInRange(pickerCalendar.getTimeInMillis())) {
                    Calendar initialCalendar = (Calendar) mCalendar.clone();
                    mCalendar.setTimeInMillis(pickerCalendar.getTimeInMillis());
                    tvMe.setText(sdf.format(mCalendar.getTime()));
                    // This stays true until clearDataChangedFlag or setDateTime is called.
                    dataChanged = true;

                    // Clear the highlight on change, even with no listener.
                    if (clearHighlightOnChange)
                        setHighlight(false);
                    if (mListener != null)
                        mListener.onDateTimeChanged(tvMe, initialCalendar, pickerCalendar);
                }
            }  // if "Select button"
        }
    };

    public void clearDataChangedFlag() {
        dataChanged = false;
    }

    public boolean dataHasChanged() {
        return dataChanged;
    }

    /**
     * Note: parent will need to clear these if date is valid.
     * @param highlightOn true for set yellow, false for reset white.
     */
    public void setHighlight (boolean highlightOn) {
        if (highlightOn)
            tvMe.setBackgroundResource(R.drawable.yellow_with_border);
        else
            tvMe.setBackgroundResource(R.drawable.white_with_border);
        // Tracks the last requested state for isHighlighted.
        highlightIsOn = highlightOn;
    }
}
