/*
 * Builds a question row with eight buttons (indexes 0 to 7), a title and a statement, appends it
 * to the table, and keeps one selected index. A click maps the button's view id to its index,
 * repaints every button so only the selected one is filled, and then reports the index to the
 * OnButtonChangeListener. setSelectedButton repaints without notifying, and setReadOnly removes
 * the click listeners so the selection can no longer change.
 */
package com.calrevo.freedomcareplus.TableRows;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TextView;

import com.calrevo.freedomcareplus.R;

public class QuestionTableRow
{
    private static final String TAG = "QuestionTableRow";

    private View myView;

    private Context mContext;
    private TextView tvQuestionTitle, tvQuestionStatement;

    /**
     * The position of an id in this array is the index that changeButtonStates compares with
     * selectedButton, so the order must match the switch in myButtonListener.
     */
    private static final int[] buttonIds =
    {
                                R.id.btn0,
                                R.id.btn1,
                                R.id.btn2,
                                R.id.btn3,
                                R.id.btn4,
                                R.id.btn5,
                                R.id.btn6,
                                R.id.btn7
    };

    private Button btnArray[];

    /**
     * Starts at 0, but this class applies no selection styling until the first click or
     * setSelectedButton call.
     */
    private int selectedButton;

    private OnButtonChangeListener myListener = null;

    public interface OnButtonChangeListener
    {
        public void onButtonChanged(int selected );
    }

    public void setOnSwitchChangeListener( OnButtonChangeListener newListener )
    {
        myListener = newListener;
    }

    public QuestionTableRow(Context context,
                            LayoutInflater inflater,
                            TableLayout theTable )
    {
        mContext = context;

        btnArray = new Button[ buttonIds.length ];

        myView = inflater.inflate(R.layout.timesheet_question_row, theTable, false);

        tvQuestionTitle = (TextView) myView.findViewById(R.id.tvQuestionTitle);
        tvQuestionStatement = (TextView) myView.findViewById(R.id.tvQuestionStatement);

        theTable.addView(myView);

        for ( int i=0; i<buttonIds.length; i++ )
        {
            btnArray[i] = myView.findViewById(buttonIds[i]);
            // All eight buttons share one listener, which tells them apart by view id.
            btnArray[i].setOnClickListener(myButtonListener);
        }
    }

    private View.OnClickListener myButtonListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            int id = view.getId();
            // With an unknown id, selectedButton keeps its old value, but the buttons are still
            // repainted and the listener is still called with that value.
            switch (id)
            {
                case R.id.btn0:
                    selectedButton = 0;
                    break;
                case R.id.btn1:
                    selectedButton = 1;
                    break;
                case R.id.btn2:
                    selectedButton = 2;
                    break;
                case R.id.btn3:
                    selectedButton = 3;
                    break;
                case R.id.btn4:
                    selectedButton = 4;
                    break;
                case R.id.btn5:
                    selectedButton = 5;
                    break;
                case R.id.btn6:
                    selectedButton = 6;
                    break;
                case R.id.btn7:
                    selectedButton = 7;
                    break;
                default:
                    Log.e( TAG, "unknown button resource id");
            }

            changeButtonStates();

            if ( myListener != null )
            {
                myListener.onButtonChanged( selectedButton );
            }
        }
    };

    /**
     * Repaints all buttons from selectedButton, so only one button looks filled at a time.
     */
    private void changeButtonStates()
    {
        Resources resources = mContext.getResources();
        int selectedTextColor = resources.getColor( R.color.white );
        int unselectedTextColor = resources.getColor( R.color.navy );

        // An index outside 0 to 7, as in setSelectedButton(9), leaves every button looking
        // unselected.
        for ( int i=0; i<btnArray.length; i++ )
        {
            if (selectedButton == i)
            {
                btnArray[i].setTextColor(selectedTextColor);
                btnArray[i].setBackgroundResource(R.drawable.rect_button_filled);
            }
            else
            {
                btnArray[i].setTextColor(unselectedTextColor);
                btnArray[i].setBackgroundResource(R.drawable.rect_button);
            }
        }
    }

    public int getSelectedButton()
    {
        return selectedButton;
    }

    public void setSelectedButton( int newButton )
    {
        // Does not call the listener, so restoring a saved answer is not reported as a user
        // change.
        selectedButton = newButton;
        changeButtonStates();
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
        // Buttons keep their current colors; only clicks are turned off.
        for ( int i=0; i<buttonIds.length; i++ )
        {
            if ( btnArray[i] != null )
            {
                btnArray[i].setOnClickListener(null);
            }
        }
    }
}
