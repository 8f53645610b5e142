package com.calrevo.freedomcareplus.utils;

import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A TextView that scrolls its own text and logs its scroll state whenever the scroll position
 * changes.
 */
public class MustScrollTextView extends AppCompatTextView
{
	public static final String TAG = "MustScrollTextView";
	
	// The listener that has implemented the onScrollToEnd interface
	private ScrollToEndListener mListener;
	// The height of the TextView before
	private int prevContentHeight;
	// The one and only TextView in our class
	private AppCompatTextView tvTextView;
	// Indicates that the first height check (once the view has a height) has been done
	private boolean firstHeightChecked;
	
	/**
	 * Interface used to signify onScrollToEnd event
	 */
	public interface ScrollToEndListener 
	{
		// Event triggered when we know we got to the end of text from scrolling
		void	onScrollToEnd(TextView tvTextView);
	}

	/**
	 * Constructor
	 * 
	 * @param context		Activity context
	 */
	public MustScrollTextView(Context context) 
	{
		super(context);
		prevContentHeight = 0;				// Initially, set the prev height to 0
		firstHeightChecked = false;			// Set first checked to false
		mListener = null;					// The listener is initially null until set
		tvTextView = this;					// Just point to ourself
		
		// ScrollingMovementMethod lets the text scroll inside the view, so text taller than the
		// view can be reached by dragging.
		setMovementMethod(new ScrollingMovementMethod());
	}
	
	/**
	 * Constructor
	 * Needed for when TextView is part of xml
	 * 
	 * @param context	Activity context
	 * @param attrs		The style properties we can to apply
	 */
	public MustScrollTextView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		prevContentHeight = 0;				// Initially, set the prev height to 0
		firstHeightChecked = false;			// Set first checked to false
		mListener = null;					// The listener is initially null until set
		tvTextView = this;					// Just point to ourself
		
		setMovementMethod(new ScrollingMovementMethod());
	}

	/**
	 * Constructor
	 * 
	 * @param context		Activity context
	 * @param attrs			The style properties we can to apply
	 * @param defStyleAttr	We can/will reference our attributes map
	 */
	public MustScrollTextView(Context context, AttributeSet attrs, int defStyleAttr) 
	{
		super(context, attrs, defStyleAttr);
		prevContentHeight = 0;				// Initially, set the prev height to 0
		firstHeightChecked = false;			// Set first checked to false
		mListener = null;					// The listener is initially null until set
		tvTextView = this;					// Just point to ourself
		
		setMovementMethod(new ScrollingMovementMethod());
	}

	/**
	 * 
	 * @param listener	The activity/fragment that implements the "onScrollToEnd" event
	 */
	public void setOnScrollToEndListener(ScrollToEndListener listener)
	{
		// Passing null removes any earlier listener.
		mListener = listener;
	}
	
	/**
	 * Invalidate the TextView  
	 */
	@Override
	public void invalidate()
	{
		super.invalidate();
		
		// Test to see if we have to do a first time height check.
		// This only occurrs once.
		int myHeight = this.getHeight();
		// This runs at most once. The flag stays true afterwards, and until layout gives the view
		// a height, each invalidate keeps waiting.
		if ((!firstHeightChecked) && (0 == prevContentHeight) && (myHeight > 0))
		{
			firstHeightChecked = true;
			// This is a synthetic call with zero offsets, so the initial scroll state is logged
			// before any real scroll happens.
			onScrollChanged(0, 0, 0, 0);
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) 
	{
		// Log the current scroll state
		int yDiff = this.getBottom() - this.getHeight() - this.getScrollY();
		Log.e(TAG, "onScrollChanged, t = " + t + ", height = " + this.getHeight() + ", bottom = " +
				this.getBottom() + ", scrolly = " + this.getScrollY());
		// The base class must still see the scroll change.
		super.onScrollChanged(l, t, oldl, oldt);
	}
}
