/*
 * Shows InstaPay visits as labelled cards in one of two modes: redeem mode, with a toggle per
 * card, or history mode, with a status line instead. Label prefixes are read from string resources
 * once in the constructor and joined to values with a two-space divider. Taps reach the adapter
 * from each holder as a position, which is turned into the visit at that index and passed to the
 * OnVisitClickListener. getSelectedAmount totals the InstaPay amounts of visits flagged selected
 * in the same list.
 */
package com.calrevo.freedomcareplus.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calrevo.freedomcareplus.R;
import com.calrevo.freedomcareplus.server.FCInstaPayVisit;

import java.util.List;

public class InstaPayViewAdapter extends RecyclerView.Adapter<InstaPayViewHolder>
    implements InstaPayViewHolder.RedeemViewHolderClickListener {
    private List<FCInstaPayVisit> mItems;
    private OnVisitClickListener mListener;
    private static final String DIVIDER = "  ";
    private String startPrefix;
    private String endPrefix;
    private String actualHoursPrefix;
    private String actualPayPrefix;
    private String payRatePrefix;
    private String instaPayPrefix;
    private String statusPrefix;
    private String visitIDPrefix;
    /**
     * Set only in the constructor, so every card of one adapter uses the same mode.
     */
    private boolean mHistory;

    public void setOnVisitClickListener(OnVisitClickListener listener) {
        mListener = listener;
    }

        public InstaPayViewAdapter(Context context, List<FCInstaPayVisit> items,
                               OnVisitClickListener clickListener, boolean history) {
        mListener = clickListener;
        mItems = items;
        startPrefix= context.getResources().getString(R.string.instapay_start_label);
        endPrefix = context.getResources().getString(R.string.instapay_end_label);
        actualHoursPrefix = context.getResources().getString(R.string.instapay_actual_hours_label);
        actualPayPrefix = context.getResources().getString(R.string.instapay_actual_pay_label);
        payRatePrefix = context.getResources().getString(R.string.instapay_payrate_label);
        instaPayPrefix = context.getResources().getString(R.string.instapay_instapay_pay_label);
        statusPrefix = context.getResources().getString(R.string.instapay_status_label);
        visitIDPrefix = context.getResources().getString(R.string.instapay_visitid_label);
        mHistory = history;
    }

    @NonNull
    @Override
    public InstaPayViewHolder onCreateViewHolder(@NonNull ViewGroup parent,
                                                                       int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.instapay_card, parent, false);
        return new InstaPayViewHolder(view, this);
    }

    /**
     * Adds instapay over every selected visit and skips those without an amount. For selected
     * visits of 12.50 and 7.25 plus an unselected one of 30.00, the result is 19.75. No selection
     * gives 0.
     */
    public double getSelectedAmount() {
        double requestedInstaPay = 0d;

        for (FCInstaPayVisit item : mItems) {
            if(item.selected && item.instapay != null) {
                requestedInstaPay += item.instapay;
            }
        }
        return requestedInstaPay;
    }

    @Override
    public void onBindViewHolder(@NonNull InstaPayViewHolder holder,
                                 int position) {
        FCInstaPayVisit visit = mItems.get(position);

        if(mHistory) {
            holder.tbRedeem.setVisibility(View.GONE);
            holder.tvStatus.setVisibility(View.VISIBLE);
            // The status shows the label, result code and description joined by the divider.
            // Without a description only the label is shown, even if a result code exists.
            if(visit.resultdescription != null)
                holder.tvStatus.setText(statusPrefix + DIVIDER + visit.resultcode + DIVIDER + visit.resultdescription);
            else
                holder.tvStatus.setText(statusPrefix);
        }
        else {
            holder.tbRedeem.setVisibility(View.VISIBLE);
            holder.tvStatus.setVisibility(View.GONE);
        }

        holder.position = position;

        // Each optional value falls back to its bare label when null, so a recycled card never
        // keeps the previous visit's value.
        if(visit.visitstarttime != null)
            holder.tvStart
                    .setText(startPrefix + DIVIDER + visit.visitstarttime);
        else
            holder.tvStart.setText(startPrefix);

        if(visit.visitendtime != null)
            holder.tvEnd
                    .setText(endPrefix + DIVIDER + visit.visitendtime);
        else
            holder.tvEnd.setText(endPrefix);

        if(visit.workedhhmm != null)
            holder.tvActualHours
                    .setText(actualHoursPrefix + DIVIDER + visit.workedhhmm);
        else
            holder.tvActualHours.setText(actualHoursPrefix);

        // The rate has two decimals without a currency sign while pay amounts get a dollar sign.
        // For example, rate 15 gives "15.00" and pay 120.5 gives "$120.50", each after its label
        // and divider.
        if(visit.visitrateusdperhour != null)
            holder.tvInstapayRate
                    .setText(payRatePrefix + DIVIDER + String.format("%.2f", visit.visitrateusdperhour));
        else
            holder.tvInstapayRate.setText(payRatePrefix);

        if(visit.workpay != null)
            holder.tvActualPay
                    .setText(actualPayPrefix + DIVIDER + String.format("$%.2f", visit.workpay));
        else
            holder.tvActualPay.setText(actualPayPrefix);

        if(visit.instapay != null)
            holder.tvInstaPayPay
                    .setText(instaPayPrefix + DIVIDER + String.format("$%.2f", visit.instapay));
        else
            holder.tvInstaPayPay.setText(instaPayPrefix);

        if(visit.visitid != null)
            holder.tvVisitID
                    .setText(visitIDPrefix + DIVIDER + String.valueOf(visit.visitid));
        else
            holder.tvVisitID.setText(visitIDPrefix);

        // The toggle state is reset from the visit's selected flag on every bind, so it reflects
        // the data rather than what the recycled toggle last showed.
        if(visit.selected)
            holder.tbRedeem.setChecked(true);
        else
            holder.tbRedeem.setChecked(false);

    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return mItems==null?0:mItems.size();
    }

    @Override
    public void onRedeemClick(int position) {
        if(mListener != null) {
            // The position is the holder's bind-time value and is used to look up the visit in the
            // current list.
            mListener.onClick(mItems.get(position));
        }
    }

    public interface OnVisitClickListener {
        void onClick(FCInstaPayVisit item);
    }
}
