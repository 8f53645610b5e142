/*
 * Binds a list of PaystubListItem entries to payroll card rows in a RecyclerView and forwards row
 * clicks to a caller-supplied listener. Each PaystubViewHolder is created with this adapter as its
 * click callback. onBindViewHolder stores the position in the holder, and a tap makes the holder
 * call onPaystubHolderClick with that position, which looks up the item and hands it to the
 * OnPaystubClickListener.
 */
package com.calrevo.freedomcareplus.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.calrevo.freedomcareplus.R;

import java.util.List;

/**
 * Adapter for the paystub Recycler View
 */
public class PaystubListViewAdapter extends RecyclerView.Adapter<PaystubViewHolder>
                        implements PaystubViewHolder.PaystubViewHolderClickListener {
    private List<PaystubListItem> mItems;
    private String voucherFormat;
    private String yearFormat;

    public interface OnPaystubClickListener {
        void onClick(PaystubListItem item);
    }

    private PaystubListViewAdapter.OnPaystubClickListener mListener;
    public void setOnVisitClickListener(PaystubListViewAdapter.OnPaystubClickListener listener) {mListener = listener;}

    public PaystubListViewAdapter(Context context, List<PaystubListItem> items, PaystubListViewAdapter.OnPaystubClickListener listener) {
        mListener = listener;
        mItems = items;
        // Both format strings are read once here and filled through String.format with the voucher
        // or the year during binding.
        voucherFormat = context.getResources().getString(R.string.voucher_field);
        yearFormat = context.getResources().getString(R.string.w2_1099_year_field);
    }

    @Override
    public PaystubViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.payroll_list_card,
                    parent, false);
        return new PaystubViewHolder(view, this);
    }

    @Override
    public void onBindViewHolder(PaystubViewHolder holder, int position) {
        PaystubListItem item = mItems.get(position);
        holder.position = position;                 // need this for the onClick(View view) override

        if(item.voucher == null) {
            holder.tvVoucherID.setVisibility((View.GONE));
        }
        else {
            holder.tvVoucherID.setVisibility(View.VISIBLE);
            holder.tvVoucherID.setText(String.format(voucherFormat, item.voucher));
        }
        // Date text falls back in order: the date if set, else the year formatted with yearFormat,
        // else the raw key.
        if(item.date != null) {
            holder.tvDate.setText(item.date);
        }
        else if(item.year != null) {
            holder.tvDate.setText(String.format(yearFormat, item.year));
        }
        else {
            holder.tvDate.setText(item.key);
        }
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public void onPaystubHolderClick(int position) {
        // With no listener set, taps are silently ignored.
        if(mListener != null)
            mListener.onClick(mItems.get(position));
    }
}
