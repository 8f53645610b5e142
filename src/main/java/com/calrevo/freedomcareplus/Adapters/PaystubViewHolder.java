/*
 * Holds one payroll card's views and turns a tap on the row into a position callback. The adapter
 * writes position on every bind. onClick passes that position to the
 * PaystubViewHolderClickListener, but a position still at its initial -1 (never bound) is only
 * logged.
 */
package com.calrevo.freedomcareplus.Adapters;

import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.calrevo.freedomcareplus.R;

public class PaystubViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private static final String TAG = "PharmacyViewHolder";

    public TextView tvVoucherID;
    public TextView tvDate;

    public CardView cvPayrollRow;

    public interface PaystubViewHolderClickListener {
        void onPaystubHolderClick(int position);
    }

    public PaystubViewHolderClickListener mListener;

    public int position;               // this is needed for the overriden onClick(View view) method

    public PaystubViewHolder(View view, PaystubViewHolderClickListener mListener) {
        super(view);

        cvPayrollRow = view.findViewById(R.id.cvPayrollRow);
        cvPayrollRow.setCardElevation(15);
        cvPayrollRow.setRadius(5);
        tvDate = view.findViewById(R.id.tvDate);
        tvVoucherID = view.findViewById(R.id.tvVoucherID);

        // The whole row view, not just the card, receives taps.
        view.setOnClickListener(this);

        // -1 marks a holder that has not been bound yet, which onClick refuses to report.
        position = -1;
        this.mListener = mListener;
    }

    @Override
    public void onClick(View view) {
        if(mListener != null) {
            if(position >= 0) {
                mListener.onPaystubHolderClick(position);
            }
            else {
                Log.e(TAG, "****Position not set in paystub view holder so on click not called!!");
            }
        }
    }
}
