/*
 * Caches the date, total-time, icon and card views of one work-week row, looking each one up once
 * in the constructor and applying the same card elevation and radius as the visit card.
 */
package com.calrevo.freedomcareplus.Adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.calrevo.freedomcareplus.R;

public class WorkWeekViewHolder extends RecyclerView.ViewHolder {
        private static final String TAG = "WorkWeekViewHolder";

        public TextView tvFromDate;
        public TextView tvToDate;
        /**
         * This stays -1 until whoever binds the row assigns its position.
         */
        public int position;

        public TextView tvTotalScheduledTime;
        public TextView tvTotalConfirmedTime;

        public ImageView ivIcon;

        public CardView cvWeekRow;

        public WorkWeekViewHolder(View v) {
                super(v);

                // hook up the views
                cvWeekRow = (CardView) v.findViewById(R.id.cvWeekRow);
                // The layout must include cvWeekRow, because it is styled here before any other
                // lookup.
                cvWeekRow.setCardElevation(20.0f);
                cvWeekRow.setRadius(5.0f);

                tvFromDate  = (TextView) v.findViewById(R.id.tvFromDate);
                tvToDate  = (TextView) v.findViewById(R.id.tvToDate);

                tvTotalScheduledTime = (TextView) v.findViewById(R.id.tvTotalScheduledTime);
                tvTotalConfirmedTime = (TextView) v.findViewById(R.id.tvTotalConfirmedTime);

                ivIcon = (ImageView) v.findViewById(R.id.ivIcon);

                // -1 until a position is set
                this.position = -1;
        }

}
