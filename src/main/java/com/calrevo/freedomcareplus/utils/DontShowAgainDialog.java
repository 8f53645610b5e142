/*
 * A themed dialog showing a message with OK and Cancel buttons and a checkbox; callers customize
 * it through the setters after construction and before showing it. Only OK reports back, by
 * dismissing and then passing the checkbox state to the listener; Cancel, or closing it any other
 * way, reports nothing.
 */
package com.calrevo.freedomcareplus.utils;

import android.app.Dialog;
import android.content.Context;
import android.text.Spanned;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.calrevo.freedomcareplus.R;

/**
 * Popup Dialog widget with custom text, OK & Cancel button,
 * and "Don't Show Again" checkbox. Return response via OnDialogCloseListener.
 *
 * Use setters to customize.
 */
public class DontShowAgainDialog extends Dialog {

    private TextView tvDialogMessage;
    private Button btnOk;
    private Button btnCancel;
    private CheckBox cbDontShowAgain;

    private OnDialogCloseListener myListener = null;
    public interface OnDialogCloseListener {
        void onDialogClose(boolean dontShowAgainChecked);
    }
    /**
     * Only one listener is kept; a later call replaces the earlier one, and null stops
     * notifications.
     */
    public void setOnDialogCloseListener(OnDialogCloseListener listener) {
        myListener = listener;
    }

    public DontShowAgainDialog(Context context) {
        super(context, R.style.DontShowAgainDialogTheme);
        // The content view must be set before the findViewById lookups below, or they would find
        // no views.
        setContentView(R.layout.dialog_dont_show_again);
        tvDialogMessage = findViewById(R.id.tvDialogMessage);
        btnOk = findViewById(R.id.btnOk);
        btnOk.setOnClickListener(dialogButtonListener);
        btnCancel = findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener (new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        cbDontShowAgain = findViewById(R.id.cbDontShowAgain);
   }


    public void setMessage(int stringId) {
        tvDialogMessage.setText(stringId);
    }
    public void setMessage(String message) { tvDialogMessage.setText(message); }
    /**
     * The Spanned overload keeps styling in the text, such as spans built from HTML.
     */
    public void setMessage(Spanned htmlMessage) { tvDialogMessage.setText(htmlMessage); }

    public void setOkButtonText(int stringId) {
        btnOk.setText(stringId);
    }
    public void setOkButtonText(String message) { btnOk.setText(message); }

    public void hideCancelButton() { btnCancel.setVisibility(View.GONE); }

    public void setCheckboxText(int stringId) {
        cbDontShowAgain.setText(stringId);
    }

    /**
     * Sets the starting state that OK reports if the user never touches the box.
     */
    public void setCheckbox(boolean checked) { cbDontShowAgain.setChecked(checked); }

    private View.OnClickListener dialogButtonListener = new android.view.View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // The checkbox is read after dismissal; dismissing does not reset its checked state.
            dismiss();
            if (myListener != null) {
                myListener.onDialogClose(cbDontShowAgain.isChecked());
            }

        }
    };

}
