/*
 * Builds a single-choice list inside a given TableLayout. Each addButton call inflates one row
 * layout, finds its button and appends both, tagging the button with its position. A click stores
 * that position, repaints every button with the selected or unselected colour and drawable, and
 * notifies the listener. Setting the selection from code repaints without notifying. The selection
 * starts at NOT_SELECTED (-1), and rows are never removed, so indices stay stable.
 */
package com.calrevo.freedomcareplus.utils;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TableLayout;

import java.util.ArrayList;

public class ToggleButtonTableView {

    public interface OnChoiceChangeListener {
        void onChoiceChanged( int which );
    }

    private static final String TAG = "ToggleButtonTableView";
    private static final int NOT_SELECTED = -1;

    private ArrayList<Button> buttonList;
    private OnChoiceChangeListener myListener = null;
    private Activity mParent;
    private TableLayout mTableLayout;
    private LayoutInflater inflater;
    private int selectedSwitch;

    private int mButtonLayout;
    private int mButtonId;
    /**
     * Text colours are passed to setTextColor as colour values; the drawables are resource ids.
     */
    private int mUnselectedTextColor, mUnselectedDrawable;
    private int mSelectedTextColor, mSelectedDrawable;

    public ToggleButtonTableView( Activity parent, TableLayout layout, int buttonLayout, int buttonId,
                                 int unselectedTextColor, int unselectedDrawable, int selectedTextColor,
                                 int selectedDrawable) {
        mParent = parent;
        mTableLayout = layout;

        mButtonLayout= buttonLayout;
        mButtonId = buttonId;
        mUnselectedTextColor = unselectedTextColor;
        mUnselectedDrawable = unselectedDrawable;
        mSelectedTextColor = selectedTextColor;
        mSelectedDrawable = selectedDrawable;

        selectedSwitch = NOT_SELECTED;
        buttonList = new ArrayList<Button>();
        inflater =LayoutInflater.from(parent);
    }

    public void setOnChoiceChangeListener( OnChoiceChangeListener listener){
        myListener =listener;
    }

    private View.OnClickListener  myButtonListener = new View.OnClickListener(){
        @Override
        public void onClick( View v ) {
            // The tag holds the index assigned in addButton.
            selectedSwitch = (Integer)v.getTag();

            changeButtonStates();
            if (myListener != null)
                myListener.onChoiceChanged(selectedSwitch);
        }
    };

    //Adds a button to the table and assigns an index to it (first row starts at 0).
    public void addButton( String txt ){
        View theView = inflater.inflate(mButtonLayout, mTableLayout, false);
        Button tempButton = (Button) theView.findViewById(mButtonId);
        tempButton.setText(txt);
        // The tag is read before the add, so the first button gets 0, the second gets 1, and so
        // on.
        tempButton.setTag(buttonList.size());
        tempButton.setOnClickListener(myButtonListener);

        //Add the button to our list
        buttonList.add(tempButton);
        //Create the UI button using the inflated version of the row.
        mTableLayout.addView(theView);
    }

    public void setSelectedChoice( int choice ){
        // Indices at or past the end are ignored; a negative value is stored and leaves every
        // button unselected.
        if(choice < buttonList.size()){
            selectedSwitch = choice;
            changeButtonStates();
        }
    }

    public void clearSelectedChoice(){
        selectedSwitch = NOT_SELECTED;
        changeButtonStates();
    }

    public int getSelectedChoice(){
        return selectedSwitch;
    }

    public String getSelectedButtonText(){
        // Returns null when nothing is selected or the stored index is out of range.
        if (selectedSwitch >= 0 && selectedSwitch < buttonList.size())
            return buttonList.get(selectedSwitch).getText().toString();
        return null;
    }

    /**
     * Changes the button color to indicate the state of the button (selected/non selected)
     */
    private void changeButtonStates(){
        // Every button is repainted each time, so the previously selected one goes back to its
        // unselected look.
        for (int i=0; i < buttonList.size(); i++){
            Button btn = buttonList.get(i);
            if( selectedSwitch == i){
                btn.setTextColor(mSelectedTextColor);
                btn.setBackgroundResource(mSelectedDrawable);
            }
            else{
                btn.setTextColor(mUnselectedTextColor);
                btn.setBackgroundResource(mUnselectedDrawable);
            }
        }
    }
}
