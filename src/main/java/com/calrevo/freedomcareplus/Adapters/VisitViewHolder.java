/*
 * Keeps references to the views of a visit card, so the adapter can fill them through fields
 * instead of searching the layout on each bind. The constructor looks every view up once and gives
 * the card its elevation and corner radius. findViewById returns null for IDs missing from the
 * inflated layout, so a field is usable only when the card layout contains that view.
 */
package com.calrevo.freedomcareplus.Adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.calrevo.freedomcareplus.R;

public class VisitViewHolder extends RecyclerView.ViewHolder {
    private static final String TAG = "VisitViewHolder";

    public TextView tvDate;

    /**
     * fillFields sets this to the visit's index within its patient group, and -1 means it has not
     * been set yet.
     */
    public int position;
    public ImageView ivDailyNotes;
    public ImageView ivStatusIcon;
    public TextView tvStartText;
    public TextView tvStartTime;
    public TextView tvStopText;
    public TextView tvStopTime;
    public TextView tvTotalTime;
    public TextView tvConfirm;

    public ImageView ivInIcon;
    public ImageView ivOutIcon;

    public LinearLayout llStart;
    public LinearLayout llStop;
    public LinearLayout lvVisitRowContainer;
    public ConstraintLayout clVisitRowInner;
    public CardView cvVisitRow;

    public VisitViewHolder(View v) {
        super(v);

        // hook up the views
        cvVisitRow = (CardView) v.findViewById(R.id.cvVisitRow);
        // Both card layouts must contain cvVisitRow, because it is styled here unconditionally.
        cvVisitRow.setCardElevation(20.0f);
        cvVisitRow.setRadius(5.0f);
        // These lines need no casts, because the generic findViewById infers the type from the
        // target field.
        clVisitRowInner = v.findViewById(R.id.clVisitRowInner);
        lvVisitRowContainer = v.findViewById(R.id.lvVisitRowContainer);
        ivDailyNotes = v.findViewById(R.id.ivDailyNotes);
        ivStatusIcon = v.findViewById(R.id.ivStatusIcon);

        tvDate  = (TextView) v.findViewById(R.id.tvDate);

        tvStartText  = (TextView) v.findViewById(R.id.tvStartText);
        tvStartTime = (TextView) v.findViewById(R.id.tvStartTime);
        tvStopText  = (TextView) v.findViewById(R.id.tvStopText);
        tvStopTime = (TextView) v.findViewById(R.id.tvStopTime);
        tvTotalTime = (TextView) v.findViewById(R.id.tvTotalTime);
        tvConfirm = (TextView) v.findViewById(R.id.tvConfirm);

        ivInIcon = (ImageView) v.findViewById(R.id.ivInIcon);
        ivOutIcon = (ImageView) v.findViewById(R.id.ivOutIcon);

        llStart = (LinearLayout) v.findViewById(R.id.llStart);
        llStop = (LinearLayout) v.findViewById(R.id.llStop);

        // -1 until a position is set
        this.position = -1;
    }
}
