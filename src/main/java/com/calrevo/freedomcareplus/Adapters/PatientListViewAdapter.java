/*
 * Renders each PersonRecord as a patient list row, choosing what the row shows from the mode
 * passed at construction. getView reuses a recycled row through a ViewHolder kept in the view's
 * tag and sets the patient's full name. It then does one of three things: shows coordinator name,
 * email and phone in the call or email coordinator modes; shows a confirmation icon with row
 * highlighting in view-previous mode; or hides both in any other mode. getWarningAnimation builds
 * the pulsing animation that this adapter and the previous-week adapter attach to warning icons.
 */
package com.calrevo.freedomcareplus.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrevo.freedomcareplus.Activities.PatientListActivity;
import com.calrevo.freedomcareplus.R;
import com.calrevo.freedomcareplus.database.PersonRecord;

import java.util.List;

public class PatientListViewAdapter extends ArrayAdapter<PersonRecord> {
    private Context context;
    /**
     * Mode constant from PatientListActivity, compared in getView to pick which branch fills each
     * row.
     */
    private int mMode;

    public PatientListViewAdapter(Context context, int resource, List<PersonRecord> objects, int mMode) {
        super(context, resource, objects);
        this.context = context;
        this.mMode = mMode;
    }

    /**
     * Returns a scale from 70% to 100% size about the view's centre, decelerating over 500 ms and
     * reversing forever, so an attached icon pulses continuously; a new instance is built on every
     * call.
     */
    public static ScaleAnimation getWarningAnimation() {
        ScaleAnimation scalup  = new ScaleAnimation(0.7f, 1.0f, 0.7f, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        AnimationSet animation = new AnimationSet(false);
        scalup.setInterpolator(new DecelerateInterpolator());
        scalup.setRepeatMode(Animation.REVERSE);
        scalup.setRepeatCount(Animation.INFINITE);
        scalup.setDuration(500);
        animation.addAnimation(scalup);
        scalup.start();
        return scalup;
    }

    /**
     * Caches the row's child views so a recycled row skips the findViewById lookups.
     */
    private static class ViewHolder{
        LinearLayout llListRow;
        LinearLayout llPatientName;     // need this to set margins
        LinearLayout llCoordInfo;
        TextView tvPatientName;
        TextView tvCoordName;
        TextView tvCoordEmail;
        TextView tvCoordPhone;
        ImageView ivIcon;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;

        PersonRecord person = getItem(position);

        LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewHolder holder;
        // Only a newly inflated row gets a new holder; a recycled row returns the holder stored in
        // its tag when it was first built.
        if(convertView == null){
            view = vi.inflate(R.layout.patient_list_row, null);
            holder = new ViewHolder();
            holder.llListRow = (LinearLayout)view.findViewById(R.id.llListRow);
            holder.llPatientName = (LinearLayout)view.findViewById(R.id.llPatientName);
            holder.llCoordInfo = (LinearLayout)view.findViewById(R.id.llCoordInfo);
            holder.tvPatientName = (TextView)view.findViewById(R.id.tvPatientName);
            holder.tvCoordName = (TextView)view.findViewById(R.id.tvCoordName);
            holder.tvCoordEmail = (TextView)view.findViewById(R.id.tvCoordEmail);
            holder.tvCoordPhone = (TextView)view.findViewById(R.id.tvCoordPhone);
            holder.ivIcon = (ImageView)view.findViewById(R.id.ivIcon);
            view.setTag(holder);
        }
        else{
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        holder.tvPatientName.setText(person.getFullName());
        // Both the coordinator modes fall into the final else; view-previous gets the status icon;
        // any other mode shows the name alone.
        if(mMode != PatientListActivity.MODE_CALL_COORDINATOR && mMode != PatientListActivity.MODE_EMAIL_COORDINATOR) {
            if(mMode != PatientListActivity.MODE_VIEW_PREVIOUS) {
                holder.ivIcon.setVisibility(View.GONE);
                holder.llCoordInfo.setVisibility(View.GONE);
            }
            else {
                // Both status cases set image, animation and background, since the row may be
                // recycled from a patient with the other status and would otherwise keep a yellow,
                // pulsing look.
                holder.ivIcon.setVisibility(View.VISIBLE);
                // visit status 2 means the patient has unconfirmed visits
                if (person.getVisitStatus() == 2) {
                    holder.ivIcon.setImageResource(R.drawable.warning);
                    holder.ivIcon.setAnimation(getWarningAnimation());
                    holder.llListRow.setBackgroundColor(context.getResources().getColor(R.color.highlight_yellow));
                }
                else {
                    holder.ivIcon.setImageResource(R.drawable.green_check);
                    holder.ivIcon.setAnimation(null);
                    holder.llListRow.setBackgroundColor(Color.WHITE);
                }

                holder.llCoordInfo.setVisibility(View.GONE);
            }
        }
        else {
            // Coordinator modes hide the status icon and fill in the coordinator's contact
            // details.
            holder.ivIcon.setVisibility(View.GONE);
            holder.llCoordInfo.setVisibility(View.VISIBLE);
            holder.tvCoordName.setText(person.getCoordinatorName());
            holder.tvCoordEmail.setText(person.getCoordEmail());
            holder.tvCoordPhone.setText(person.getCoordPhone());
        }

        return view;
    }
}
