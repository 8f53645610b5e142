/*
 * Holds the views of one InstaPay history card and sets the card's elevation and corner radius.
 * Taps on the whole item are forwarded to the listener with the position the adapter stored at
 * bind time.
 */
package com.calrevo.freedomcareplus.Adapters;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.calrevo.freedomcareplus.R;

public class InstaPayHistoryViewHolder extends RecyclerView.ViewHolder
        implements View.OnClickListener {
    public TextView tvVisitDate;
    public TextView tvInstaPayHours;
    public TextView tvInstaPayPay;
    public CardView cvHistoryRow;
    public HistoryViewHolderClickListener mListener;
    public int position;


    public InstaPayHistoryViewHolder(@NonNull View itemView,
                                 HistoryViewHolderClickListener listener) {
        super(itemView);

        cvHistoryRow = itemView.findViewById(R.id.cvHistoryRow);
        cvHistoryRow.setCardElevation(11f);
        cvHistoryRow.setRadius(5f);

        tvVisitDate = itemView.findViewById(R.id.tvVisitDate);
        tvInstaPayHours = itemView.findViewById(R.id.tvInstaPayHours);
        tvInstaPayPay = itemView.findViewById(R.id.tvInstaPayPay);

        itemView.setOnClickListener(this);

        // Starts at NO_POSITION (-1), so a tap before the first bind is ignored by the check in
        // onClick.
        position = RecyclerView.NO_POSITION;
        this.mListener = listener;
    }


    public interface HistoryViewHolderClickListener {
        void onHistoryClick(int position);
    }

    @Override
    public void onClick(View view) {
        // Calls the listener only when one was supplied and a bound position of zero or more has
        // been set.
        if(mListener != null) {
            if(position >= 0) {
                mListener.onHistoryClick(position);
            }
        }
    }
}
