/*
 * Binds a list of InstaPay history records to cards in a RecyclerView, showing the visit date,
 * hours and pay of each record. The adapter passes itself to each holder as its click listener.
 * onBindViewHolder records the bound position on the holder so a tap can report it.
 */
package com.calrevo.freedomcareplus.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calrevo.freedomcareplus.R;
import com.calrevo.freedomcareplus.server.FCInstaPayHistory;

import java.util.List;

public class InstaPayHistoryViewAdapter extends RecyclerView.Adapter<InstaPayHistoryViewHolder>
    implements InstaPayHistoryViewHolder.HistoryViewHolderClickListener {

    private List<FCInstaPayHistory> mItems;

    public InstaPayHistoryViewAdapter(Context context, List<FCInstaPayHistory> items) {
        this.mItems = items;
    }

    @NonNull
    @Override
    public InstaPayHistoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.instapay_history_card, parent, false);
        return new InstaPayHistoryViewHolder(view, this);
    }

    @Override
    public void onBindViewHolder(@NonNull InstaPayHistoryViewHolder holder, int position) {
        FCInstaPayHistory item = mItems.get(position);

        holder.position = position;

        // Each field is cleared when null because holders are recycled and would otherwise show a
        // previous record's text.
        if(item.visitdate != null)
            holder.tvVisitDate.setText(item.visitdate);
        else
            holder.tvVisitDate.setText("");

        // Both numbers use two decimals in the default locale, e.g. instaint 3.5 gives "3.50" and
        // instapay 42.1 gives "$42.10".
        if(item.instaint != null)
            holder.tvInstaPayHours.setText(String.format("%.2f", item.instaint));
        else
            holder.tvInstaPayHours.setText("");

        if(item.instapay != null)
            holder.tvInstaPayPay.setText(String.format("$%.2f", item.instapay));
        else
            holder.tvInstaPayPay.setText("");

    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public void onHistoryClick(int position) {

    }
}
