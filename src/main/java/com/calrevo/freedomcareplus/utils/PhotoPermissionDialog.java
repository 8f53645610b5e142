package com.calrevo.freedomcareplus.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.calrevo.freedomcareplus.R;

/**
 * Dialog presented to the user asking for photo permission.  The user can agree
 * (entering initials), cancel, or ask to see the policy.
 */
public class PhotoPermissionDialog extends Dialog 
{
	// The object who wants to implement the onDialogClose interface
	private OnDialogCloseListener myListener;
	// The context of the activity that will be calling this dialog.
	private Context mContext;
	// The initials the user enter
	private EditText edtInitials;
	// Set to true when the initials should be saved as for the patient; otherwise, false for caregiver
	private boolean mForPatient;
	
	// The results that can be sent to the dialog dismiss
	public static final int RESULT_CANCEL = -1;
	/**
	 * Each button reports exactly one of these values. Closing by any other means (back key,
	 * outside touch) calls no listener.
	 */
	public static final int RESULT_POLICY = 0;
	public static final int RESULT_I_AGREE = 1;
	
	
	/**
	 * Let caller (who implements us) we are closing and give them a chance to respond
	 */
	public interface OnDialogCloseListener
	{
		/**
		 * Interface method.  The caller needs to implement this method in order to know if a response
		 * was selected and what the result was
		 * 
		 * @param result	One of the RESULT_ predefined values
		 * @param initials	The initials the user typed (or null if none)
		 */
		public void onDialogClose(int result, String initials);
	}

	
	/**
	 * Build the dialog from template
	 * 
	 * @param context		Activity that is creating us
	 * @param forPatient	Set True if this is for the patient; false otherwise (for caregiver)
	 */
	public PhotoPermissionDialog(Context context, boolean forPatient)
	{
		// Call super
		super(context);
		// The context is kept to read the message strings below.
		mContext = context;
		
		// Set the title
		this.setTitle(R.string.photo_perm_title);
		// Set the content view
		this.setContentView(R.layout.dialog_photo_permission);
	
		// Save who this dialog is for
		mForPatient = forPatient;

		// Set the message depending on who we're setting up for
		Resources res = mContext.getResources();
		((TextView)this.findViewById(R.id.tvDialogMessage)).setText((forPatient ? res.getString(R.string.for_patient) : 
			res.getString(R.string.for_caregiver)) + " " + res.getString(R.string.photo_perm_text));
		
		// Set depending on who we're getting the initials for
		((TextView)this.findViewById(R.id.tvPrompt)).setText(
				(forPatient ? res.getString(R.string.patient_initials) : res.getString(R.string.caregiver_initials)));

		// If this is for the caregiver, hide the extra text
		if (!forPatient)
		{
			// The extra text is hidden only in the caregiver variant; for the patient it stays
			// visible.
			final TextView tvEnd = ((TextView)this.findViewById(R.id.tvExtra));
			tvEnd.setVisibility(View.GONE);
		}
		
		// Hookup handler for when the user agrees
		Button btnIAgree = (Button) this.findViewById(R.id.btnIAgree);
		// The listener runs before dismiss, so it sees the result while the dialog is still open.
		btnIAgree.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View arg0) 
			{
				// If we have a 'myListener' field object, then call into the listener
				if (myListener != null)
					myListener.onDialogClose(RESULT_I_AGREE, edtInitials.getText().toString());
					
				dismiss();
			}
		});
		
		// Setup for cancel button click event handler
		Button btnCancel = (Button) this.findViewById(R.id.btnCancel);
		// Cancel and Policy always report null initials, even if some were typed.
		btnCancel.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				// If we have a 'myListener' field object, then call into the listener
				if (myListener != null)
					myListener.onDialogClose(RESULT_CANCEL, null);
					
				dismiss();
			}
		});
		
		// Setup for privacy policy button click event handler
		Button btnPrivacy = (Button) this.findViewById(R.id.btnPolicy);
		btnPrivacy.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				// If we have a 'myListener' field object, then call into the listener
				if (myListener != null)
					myListener.onDialogClose(RESULT_POLICY, null);
				
				// The policy button also closes the dialog. Showing the policy and reopening the
				// dialog is up to the listener.
				dismiss();
			}
		});
		
		// Get reference to the edit text
		edtInitials = (EditText) this.findViewById(R.id.edtInitials);
	}
	
	/**
	 * Set our reference to the object that wants to implement the onDialogClose interface
	 * That object would want to know what happens
	 *  
	 * @param closeListener
	 */
	public void setOnDialogCloseListener(OnDialogCloseListener closeListener)
	{
		// Remember who implements us via what interface
		myListener = closeListener;
	}
}
