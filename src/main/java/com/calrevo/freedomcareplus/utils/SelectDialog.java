/*
 * Shows a modal list of choice buttons, one table row per label, with an optional message and a
 * Cancel button. The labels come from a string-array resource or a list. The constructors fill the
 * labels and the inflater, then initialize builds the whole dialog once, so later changes to the
 * source list are not reflected. Each row button carries its index as a tag. A click reports that
 * index to the listener and then cancels the dialog, while Cancel closes it without a callback.
 */
package com.calrevo.freedomcareplus.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TextView;

import com.calrevo.freedomcareplus.R;

import java.util.List;

public class SelectDialog implements View.OnClickListener {

    /**
     * Receives the zero-based position of the chosen label in buttonLabels.
     */
    public interface DialogChoiceSelectedListener {
        void onSelected(int choice);
    }

    private Context mContext;
    private Dialog dialog;
    private TableLayout tlButtonTable;
    private Button btnCancel;
    private String[] buttonLabels = null;
    private LayoutInflater inflater = null;
    private DialogChoiceSelectedListener mListener;
    private int mMsgID;

    @SuppressWarnings("unused")
    private static final String TAG = "SelectDialog";

    public SelectDialog(Context context, int messageID, int buttonLabelsID) {
        super();
        mContext = context;
        mMsgID = messageID;
        buttonLabels = context.getResources().getStringArray(buttonLabelsID);
        inflater =LayoutInflater.from(context);
        initialize();
    }

    /**
     * The list is copied into an array; an empty list gives a dialog with only Cancel.
     */
    public SelectDialog(Context context, int messageID, List<String> items) {
        super();
        mContext = context;
        mMsgID = messageID;
        buttonLabels = new  String[items.size()];
        for (int i = 0; i < items.size(); i++)
            buttonLabels[i] = items.get(i);
        inflater =LayoutInflater.from(context);
        initialize();
    }

    public void setDialogChoiceSelectedListener( DialogChoiceSelectedListener listener){
        mListener = listener;
    }

    /**
     * Initiates the dialog
     */
    private void initialize(){
        dialog = new Dialog(mContext);
        // Must come before setContentView, because window features can't be requested once content
        // is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_select_choice);
        tlButtonTable = (TableLayout) dialog.findViewById(R.id.tlButtonTable);
        btnCancel = (Button) dialog.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        TextView tvDialogMsg = (TextView) dialog.findViewById(R.id.tvDialogMessage);
        // A message id of 0 or below leaves the message view at the layout's own visibility.
        if (mMsgID > 0){
            tvDialogMsg.setText(mMsgID);
            tvDialogMsg.setVisibility(View.VISIBLE);
        }

        //add buttons
        for (int i = 0; i < buttonLabels.length; i++){
            View theView = inflater.inflate(R.layout.dialog_select_choice_row, tlButtonTable, false);

            // Generate a row for each button
            Button tempButton  = (Button) theView.findViewById(R.id.btnSelect);
            tempButton.setText(buttonLabels[i]);
            tempButton.setOnClickListener(this);
            // The tag is the label's index and is read back in onClick.
            tempButton.setTag(i);
            tlButtonTable.addView(theView);
        }
        dialog.setCancelable(true);
        // Back cancels the dialog, but touches outside it don't.
        dialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Show the dialog.
     */
    public void show(){
        dialog.show();
    }

    /**
     * Hide the dialog
     */
    public void hide(){
        dialog.hide();
    }

    /**
     * Cancel the dialog
     */
    public void cancel(){
        dialog.cancel();
    }

    @Override
    public void onClick(View clickedView) {
        // Only choice buttons use this listener; a view without a tag is ignored, but the dialog
        // still closes.
        Integer index = (Integer)clickedView.getTag();

        if (index != null){
            if (mListener != null){
                mListener.onSelected(index);
            }
        }
        dialog.cancel();
    }

}
