/*
 * Holds the views of one InstaPay visit card. It routes two kinds of tap, on the redeem toggle and
 * on the whole card, to the same onRedeemClick callback with the position the adapter stored at
 * bind time.
 */
package com.calrevo.freedomcareplus.Adapters;

import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.calrevo.freedomcareplus.R;

public class InstaPayViewHolder extends RecyclerView.ViewHolder
    implements View.OnClickListener {
    public TextView tvStart;
    public TextView tvEnd;
    public TextView tvActualHours;
    public TextView tvInstapayRate;
    public TextView tvActualPay;
    public TextView tvInstaPayPay;
    public TextView tvStatus;
    public TextView tvVisitID;

    public CardView cvRedeemRow;
    public ToggleButton tbRedeem;

    public RedeemViewHolderClickListener mListener;
    public int position;


    public InstaPayViewHolder(@NonNull View itemView,
                                  RedeemViewHolderClickListener listener) {
        super(itemView);

        tvStart = itemView.findViewById(R.id.tvStart);
        tvEnd = itemView.findViewById(R.id.tvEnd);
        tvActualHours = itemView.findViewById(R.id.tvActualHours);
        tvInstapayRate = itemView.findViewById(R.id.tvInstapayRate);
        tvActualPay = itemView.findViewById(R.id.tvActualPay);
        tvInstaPayPay = itemView.findViewById(R.id.tvInstaPayPay);
        tvStatus = itemView.findViewById(R.id.tvStatus);
        tvVisitID = itemView.findViewById(R.id.tvVisitID);

        tbRedeem = itemView.findViewById(R.id.tbRedeem);
        // The toggle needs its own listener because a clickable child handles its own clicks
        // instead of passing them to the card. Both paths apply the same listener and position
        // checks.
        tbRedeem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mListener != null) {
                    if(position >= 0) {
                        mListener.onRedeemClick(position);
                    }
                }
            }
        });

        itemView.setOnClickListener(this);

        // NO_POSITION is -1, so taps before the first bind fail the position check and are
        // dropped.
        position = RecyclerView.NO_POSITION;
        this.mListener = listener;
    }


    public interface RedeemViewHolderClickListener {
        void onRedeemClick(int position);
    }

    @Override
    public void onClick(View view) {
        if(mListener != null) {
            if(position >= 0) {
                mListener.onRedeemClick(position);
            }
        }
    }
}
