/*
 * Drives three existing buttons in an activity as one single-choice control, with positions 0, 1
 * and 2 mapped to the left, middle and right view ids. A click selects its position, repaints all
 * three buttons and notifies the listener. setSelectedChoice and clearSelectedChoice repaint
 * without notifying it. Nothing is marked selected until a click or a call to setSelectedChoice.
 */
package com.calrevo.freedomcareplus.utils;

import android.app.Activity;
import android.content.res.Resources;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.calrevo.freedomcareplus.R;

public class ThreePositionButton {

    public interface OnChoiceChangeListener {
        void onChoiceChanged( int which );
    }

    private static final String TAG = "ThreePositionButton";
    private Activity mParent;
    private int mLeftId;
    private int mMiddleId;
    private int mRightId;
    private OnChoiceChangeListener myListener = null;
    private Button[] btnArray;
    private int whiteColor, fillColor, selectedSwitch;
    private final static int NOT_SELECTED = -1;
    /**
     * Indexed by position, so entry i must be the drawable for button i; the same holds for
     * selectedStateIds.
     */
    private final static int[] normalStateIds = {R.drawable.left_rounded_rect_button,
            R.drawable.middle_rect_button, R.drawable.right_rounded_rect_button};
    private final static int[] selectedStateIds = {R.drawable.left_rounded_rect_button_filled,
            R.drawable.middle_rect_button_filled, R.drawable.right_rounded_rect_button_filled};

    public ThreePositionButton( Activity act, int leftId,int middleId, int rightId) {
        mParent = act;
        mLeftId = leftId;
        mMiddleId = middleId;
        mRightId = rightId;

        btnArray = new Button[3];

        // All three ids must be in the activity's current layout, because the loop below uses each
        // button without a null check.
        btnArray[0] = (Button) act.findViewById(mLeftId);
        btnArray[1] = (Button) act.findViewById(mMiddleId);
        btnArray[2] = (Button) act.findViewById(mRightId);

        // myButtonListener is already assigned at this point, because field initializers run
        // before the constructor body.
        for (Button btn : btnArray)
            btn.setOnClickListener(myButtonListener);

        Resources resources = act.getResources();
        whiteColor = resources.getColor(R.color.white);
        fillColor = resources.getColor(R.color.button_red);
        selectedSwitch = NOT_SELECTED;
    }

    public void setOnChoiceChangeListener( OnChoiceChangeListener listener){
        myListener =listener;
    }
    
    private View.OnClickListener  myButtonListener = new View.OnClickListener(){
    
        @Override
        public void onClick( View v ) {
            if (v.getId() == mLeftId)
                selectedSwitch = 0;
            else if (v.getId() == mMiddleId)
                selectedSwitch = 1;
            else if (v.getId() == mRightId)
                selectedSwitch = 2;
            else {
                Log.e(TAG, "unknown button resource id");
                return;
            }

            changeButtonStates();
            if (myListener != null)
                myListener.onChoiceChanged(selectedSwitch);
        }
    };

    /**
     * There is no range check: any value other than 0 to 2 repaints all three buttons as
     * unselected, and getSelectedChoice still returns that value.
     */
    public void setSelectedChoice( int choice ){
        selectedSwitch = choice;
        changeButtonStates();
    }

    public void clearSelectedChoice(){
        selectedSwitch = NOT_SELECTED;
        changeButtonStates();
    }

    public int getSelectedChoice(){
        return selectedSwitch;
    }

    /**
     * Changes the button color to indicate the state of the button (selected/non selected)
     */
    private void changeButtonStates(){
        // The selected button gets white text on its filled drawable; the others get fillColor
        // text on their plain drawable.
        for (int i=0; i < btnArray.length; i++){
            if( selectedSwitch == i){
                btnArray[i].setTextColor(whiteColor);
                btnArray[i].setBackgroundResource(selectedStateIds[i]);
            }
            else{
                btnArray[i].setTextColor(fillColor);
                btnArray[i].setBackgroundResource(normalStateIds[i]);
            }
        }
    }
}
