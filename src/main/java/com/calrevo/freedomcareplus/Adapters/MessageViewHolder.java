/*
 * Holds the views of one message row and styles its card with elevation and rounded corners. Taps
 * are reported to the adapter with the position stored at bind time.
 */
package com.calrevo.freedomcareplus.Adapters;

import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.calrevo.freedomcareplus.R;

public class MessageViewHolder extends RecyclerView.ViewHolder
    implements View.OnClickListener {
    public CardView cvMessageRow;
    public TextView tvMessageDate;
    public TextView tvMessageSender;
    public TextView tvMessage;
    public ViewHolderClickListener mListener;
    public int position;

    private static final String TAG = "MessageViewHolder";

    public MessageViewHolder(@NonNull View itemView,
                             ViewHolderClickListener listener) {
        super(itemView);

        cvMessageRow = itemView.findViewById(R.id.cvMessageRow);
        cvMessageRow.setCardElevation(20f);
        cvMessageRow.setRadius(5f);

        tvMessageDate = itemView.findViewById(R.id.tvMessageDate);
        tvMessageSender = itemView.findViewById(R.id.tvMessageSender);
        tvMessage = itemView.findViewById(R.id.tvMessage);

        itemView.setOnClickListener(this);

        // Stays -1 until the adapter binds this holder; onClick relies on it to tell an unbound
        // holder apart.
        position = RecyclerView.NO_POSITION;
        this.mListener = listener;
    }

    @Override
    public void onClick(View view) {
        if(mListener != null) {
            if(position >= 0) {
                mListener.onViewHolderClick(position);
            }
            else {
                Log.e(TAG, "****Position not set in message view holder so on click not called!!");
            }
        }
    }

    public interface ViewHolderClickListener {
        void onViewHolderClick(int position);
    }
}
