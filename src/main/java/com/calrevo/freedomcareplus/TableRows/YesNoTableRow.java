/*
 * Builds a question row that shows the current yes/no answer as text, with a button to change it,
 * and appends the row to the table. The answer starts positive. Tapping the button opens a
 * confirmation dialog whose change button flips mPositiveChoiceSelected, shows the matching string
 * and notifies the OnChoiceChangeListener; cancel leaves everything as it was. setSelectedChoice
 * sets the answer and its text without notifying.
 */
package com.calrevo.freedomcareplus.TableRows;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TextView;

import com.calrevo.freedomcareplus.R;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class YesNoTableRow
{
    private static final String TAG = "YesNoTableRow";

    private View myView;

    private Context mContext;
    private TextView tvQuestionTitle, tvQuestionStatement;
    private TextView tvCurrentResponse;
    private Button btnChangeResponse;

    /**
     * String resource ids that tvCurrentResponse shows for the positive and the negative answer.
     */
    private int positiveSelectionId, negativeSelectionId;

    private boolean mPositiveChoiceSelected;

    private OnChoiceChangeListener myListener = null;

    public interface OnChoiceChangeListener
    {
        public void onChoiceChanged( boolean positiveChosen );
    }

    public void setOnChoiceChangeListener( OnChoiceChangeListener newListener )
    {
        myListener = newListener;
    }

    public YesNoTableRow( Context context,
                          LayoutInflater inflater,
                          TableLayout theTable,
                          int positiveSelectionId,
                          int negativeSelectionId)
    {
        mContext = context;

        // The default answer is positive, which matches the text set further down.
        mPositiveChoiceSelected = true;

        this.positiveSelectionId = positiveSelectionId;
        this.negativeSelectionId = negativeSelectionId;

        myView = inflater.inflate(R.layout.yes_no_question_row, theTable, false);

        tvQuestionTitle = (TextView) myView.findViewById(R.id.tvQuestionTitle);
        tvQuestionStatement = (TextView) myView.findViewById(R.id.tvQuestionStatement);
        tvCurrentResponse = (TextView) myView.findViewById(R.id.tvCurrentResponse);

        btnChangeResponse = (Button) myView.findViewById(R.id.btnChangeResponse);
        btnChangeResponse.setOnClickListener( myButtonListener );

        // setText with an int reads it as a string resource id, so positiveSelectionId must name a
        // string resource.
        tvCurrentResponse.setText( this.positiveSelectionId );

        theTable.addView( myView );
    }

    private View.OnClickListener myButtonListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            confirmChange();
        }
    };

    public boolean positiveChoiceSelected()
    {
        return mPositiveChoiceSelected;
    }

    /**
     * Does not notify the listener, unlike a change confirmed in the dialog.
     */
    public void setSelectedChoice( boolean newChoice )
    {
        mPositiveChoiceSelected = newChoice;

        if (mPositiveChoiceSelected)
        {
            tvCurrentResponse.setText( positiveSelectionId );
        }
        else
        {
            tvCurrentResponse.setText( negativeSelectionId );
        }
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
        // With the button disabled the dialog cannot open, so only setSelectedChoice can still
        // change the answer.
        btnChangeResponse.setEnabled(false);
    }

    private void confirmChange()
    {
        // The dialog is shown in mContext, so the row must be built with an activity context
        // rather than the application context.
        MaterialAlertDialogBuilder builder = new
                MaterialAlertDialogBuilder(mContext, R.style.DialogTheme);

        builder.setTitle(R.string.confirm_change_title);

        builder.setMessage(R.string.confirm_change_msg);

        builder.setPositiveButton( R.string.btn_change,
        new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton)
            {
                // Toggles rather than sets: a positive answer becomes negative after one confirmed
                // change and positive again after a second.
                mPositiveChoiceSelected = !mPositiveChoiceSelected;

                if ( mPositiveChoiceSelected )
                {
                    tvCurrentResponse.setText( positiveSelectionId );
                }
                else
                {
                    tvCurrentResponse.setText( negativeSelectionId );
                }

                if ( myListener != null )
                {
                    myListener.onChoiceChanged( mPositiveChoiceSelected );
                }
            }
        });
        builder.setNegativeButton( R.string.btn_cancel,
        new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton)
            {
                // do nothing
                return;
            }
        });

        builder.show();
    }
}
