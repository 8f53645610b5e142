package com.calrevo.freedomcareplus.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.calrevo.freedomcareplus.R;

/**
 * A TextView that shows an integer. Tapping it opens a NumberPicker dialog bounded by
 * minValue..maxValue, which defaults to 0..99.
 */
public class NumberTextView extends TextView 
{
	private Context mContext;
	private int dialogTitleId;
	private int minValue;
	private int maxValue;
	private int currentValue;
	private TextView tvMe;
	private NumberChangeListener mListener = null;
	
	public interface NumberChangeListener 
    {
		// Event triggered when the user selects a new value
		void	onValueChanged(int value);
	}

	/*
	 * Constructor
	 */
	public NumberTextView(Context context) 
	{
		super(context);
		initialize(context);
	}
	
	/**
	 * Constructor
	 * Needed for when TextView is part of xml
	 * 
	 * @param context	Activity context
	 * @param attrs		The style properties we can to apply
	 */
	public NumberTextView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		initialize(context);
	}

	/**
	 * Constructor
	 * 
	 * @param context		Activity context
	 * @param attrs			The style properties we can to apply
	 * @param defStyleAttr	We can/will reference our attributes map
	 */
	public NumberTextView(Context context, AttributeSet attrs, int defStyleAttr) 
	{
		super(context, attrs, defStyleAttr);
		initialize(context);
	}

	public void setOnValueChangeListener(NumberChangeListener listener)
	{
		mListener = listener;
	}
	
	
	/**
	 * Initialize us 
	 * 
	 * @param context
	 */
	private void initialize(Context context)
	{
		// tvMe lets the anonymous listeners reach this view.
		tvMe = this;
		mContext = context;
		dialogTitleId = R.string.number_picker_title;
		minValue = 0;
		maxValue = 99;
		currentValue = 0;
		
		// Taps open the picker until setReadOnly(true) removes this listener.
		setOnClickListener(myOnClick);
	}
	
	/**
	 * Set whether the TextView is READ ONLY or not
	 * 
	 * @param readOnly
	 */
	public void setReadOnly(boolean readOnly)
	{
		if (readOnly)
		{
			this.setOnClickListener(null);
			this.setTextColor(Color.LTGRAY);
		}
		else
		{
			this.setOnClickListener(myOnClick);
			this.setTextColor(Color.BLACK);
		}
	}
	
	/**
	 * Set the min value allowed 
	 * 
	 * @param min
	 */
	public void setMinValue(int min)
	{
		// No check ties min to max or to currentValue. Callers must keep min <= current <= max.
		minValue = min;
	}
	
	/**
	 * Set max value allowed
	 * 
	 * @param max
	 */
	public void setMaxValue(int max)
	{
		maxValue = max;
	}

	/**
	 * Set the dialog title string resource ID
	 * 
	 * @param resID
	 */
	public void setDialogTitleId(int resID)
	{
		dialogTitleId = resID;
	}
	
	/**
	 * Set the current value and update the text box
	 * 
	 * @param value
	 */
	public void setValue(int value)
	{
		// This updates the text only. The listener fires only from the dialog's Select button.
		currentValue = value;
		
		tvMe.setText(Integer.toString(value));
	}
	
	/**
	 * Return the current selected value
	 * 
	 * @return int
	 */
	public int getValue()
	{
		return currentValue;
	}

	/**
	 * Return the min value
	 * 
	 * @return int
	 */
	public int getMinValue()
	{
		return minValue;
	}
	
	/**
	 * Return the max value
	 * 
	 * @return int
	 */
	public int getMaxValue()
	{
		return maxValue;
	}
	
	/**
	 * Event handler when the user touches the text view to change the value
	 */
	private OnClickListener myOnClick = new OnClickListener() 
	{
		/**
		 * User has pressed to change the value
		 */
		@Override
		public void onClick(View v) 
		{
			// The picker uses the context given at construction, not the tapped view's context.
			showValuePicker(mContext);
		}
	};
	
	/**
	 * Let user change the value  
	 */
	private void showValuePicker(Context context)
	{
		// The Holo light dialog theme is applied regardless of the caller's theme.
		final Dialog valuePickerDialog = new Dialog(new ContextThemeWrapper(context, android.R.style.Theme_Holo_Light_Dialog));
		valuePickerDialog.setContentView(R.layout.dialog_number_picker);
	    final NumberPicker picker = (NumberPicker) valuePickerDialog.findViewById(R.id.numberPicker);
	    picker.setMinValue(minValue);
	    picker.setMaxValue(maxValue);
		Button btnSelect = (Button) valuePickerDialog.findViewById(R.id.btnSelect);
		Button btnCancel = (Button) valuePickerDialog.findViewById(R.id.btnCancel);
	    
		// Set the selected value as the current value
		picker.setValue(currentValue);
		
		// Set the dialog title from the configured resource
		valuePickerDialog.setTitle(dialogTitleId);
		
		// Hookup out event for "select"
		btnSelect.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				valuePickerDialog.dismiss();
				// The value is read after dismiss; the picker still holds it.
				currentValue = picker.getValue();
				tvMe.setText(Integer.toString(currentValue));
				
				// If user provided a listener, trigger it
				if (null != mListener)
					mListener.onValueChanged(currentValue);
			}
		});
		
		// Hookup our event for "Cancel"
		btnCancel.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				// Cancel leaves currentValue and the shown text untouched.
				valuePickerDialog.dismiss();
			}
		});
		
		// Show dialog with number picker to the user
	    valuePickerDialog.show();
	}
}
