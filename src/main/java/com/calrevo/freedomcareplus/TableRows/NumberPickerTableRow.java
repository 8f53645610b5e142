/*
 * Builds one question row with a title, a statement and a NumberTextView limited to the given
 * minimum and maximum, and appends it to the given table. Changes the user makes reach
 * ntvListener, which stores the value and forwards it to the registered OnNumberChangeListener.
 * setValue updates both the stored value and the view, and setReadOnly disables the view.
 */
package com.calrevo.freedomcareplus.TableRows;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TextView;

import com.calrevo.freedomcareplus.R;
import com.calrevo.freedomcareplus.utils.NumberTextView;

public class NumberPickerTableRow
{
    private final static String TAG = "NumberPickerTableRow";

    private View myView;

    private Context mContext;
    private TextView tvQuestionTitle, tvQuestionStatement;
    private NumberTextView ntvHoursOver13;

    private OnNumberChangeListener myListener = null;

    /**
     * Last known value; starts at 0 whatever minValue is, and changes only when the view reports a
     * change or setValue is called.
     */
    private int theValue;

    public interface OnNumberChangeListener
    {
        public void onNumberChanged( int theValue );
    }

    public void setOnChoiceChangeListener( OnNumberChangeListener newListener )
    {
        myListener = newListener;
    }

    public NumberPickerTableRow( Context context,
                                 LayoutInflater inflater,
                                 TableLayout theTable,
                                 int minValue, int maxValue )
    {
        mContext = context;

        theValue = 0;

        myView = inflater.inflate( R.layout.number_picker_question_row, theTable, false);

        tvQuestionTitle = myView.findViewById( R.id.tvQuestionTitle );
        tvQuestionStatement = myView.findViewById( R.id.tvQuestionStatement );
        ntvHoursOver13 = myView.findViewById( R.id.ntvHoursOver13 );

        // The listener is attached before the bounds are set, so any change the view reports while
        // applying them already reaches theValue.
        ntvHoursOver13.setOnValueChangeListener(ntvListener);
        ntvHoursOver13.setMinValue( minValue );
        ntvHoursOver13.setMaxValue( maxValue );

        theTable.addView( myView );
    }


    private NumberTextView.NumberChangeListener ntvListener =
            new NumberTextView.NumberChangeListener()
    {
        @Override
        public void onValueChanged(int value)
        {
            theValue = value;
            if ( myListener != null )
            {
                myListener.onNumberChanged(theValue);
            }
        }
    };

    public int getValue()
    {
        return theValue;
    }

    public void setValue( int newValue )
    {
        theValue = newValue;
        // Whether the view then calls ntvListener is up to NumberTextView; theValue is set
        // directly either way.
        ntvHoursOver13.setValue( newValue );
    }

    public void setQuestionLabel( int resourceId )
    {
        if ( tvQuestionTitle != null )
            tvQuestionTitle.setText(resourceId);
    }

    public void setQuestionStatement( int resourceId )
    {
        if ( tvQuestionStatement != null )
            tvQuestionStatement.setText( resourceId );
    }

    public void setReadOnly()
    {
        // Only disables the number view; the listeners stay attached.
        ntvHoursOver13.setEnabled( false );
    }
}
