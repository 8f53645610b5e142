/*
 * Displays messages as RecyclerView rows with a formatted date, a sender header and the message
 * text, coloured blue for new messages and grey otherwise. Both colours and the date format are
 * prepared once in the constructor. Row taps come back from each holder as a position and are
 * passed unchanged to the OnMessageClickListener, so the receiver must index into the same list to
 * find the message.
 */
package com.calrevo.freedomcareplus.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calrevo.freedomcareplus.R;
import com.calrevo.freedomcareplus.server.MessageData;

import java.text.SimpleDateFormat;
import java.util.List;

public class MessageListViewAdapter extends RecyclerView.Adapter<MessageViewHolder>
    implements MessageViewHolder.ViewHolderClickListener {
    private List<MessageData> messages;
    private Context context;
    private OnMessageClickListener mListener;
    private SimpleDateFormat sdf;
    private int myTextGrey;
    private int myTextBlue;

    public MessageListViewAdapter(Context context, List<MessageData> messages, OnMessageClickListener listener) {
        this.context = context;
        // Produces a month abbreviation, day and year, followed by "at" and a 12-hour time with
        // seconds and an AM/PM marker, using the default locale.
        sdf = new SimpleDateFormat("MMM d, yyyy 'at' hh:mm:ss a");
        this.messages = messages;
        mListener = listener;
        myTextGrey = context.getResources().getColor(R.color.text_gray);
        myTextBlue = context.getResources().getColor(R.color.text_blue);
    }

    @NonNull
    @Override
    public MessageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.message_list_row, parent, false);
        return new MessageViewHolder(view, this);
    }

    @Override
    public void onBindViewHolder(@NonNull MessageViewHolder holder, int position) {
        MessageData message = messages.get(position);

        holder.position = position;

        // Both branches set all three colours, so a recycled row never keeps the colour of the
        // message it showed before.
        if(message.isNew()) {
            holder.tvMessageDate.setTextColor(myTextBlue);
            holder.tvMessageSender.setTextColor(myTextBlue);
            holder.tvMessage.setTextColor(myTextBlue);
        }
        else {
            holder.tvMessageDate.setTextColor(myTextGrey);
            holder.tvMessageSender.setTextColor(myTextGrey);
            holder.tvMessage.setTextColor(myTextGrey);
        }

        holder.tvMessageDate.setText(sdf.format(message.getMessageDate()));
        // The sender name is inserted into the msg_header_sender format string.
        holder.tvMessageSender.setText(String.format(context.getResources().getString(R.string.msg_header_sender), message.Sender));
        holder.tvMessage.setText(message.MessageText);
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    public void updateList(List<MessageData> newList) {
        // Only the reference is swapped and nothing here calls a notify method, so the visible
        // rows change only once the adapter is told of the change.
        messages = newList;
    }

    public interface OnMessageClickListener {
        void onClick(int position);
    }

    @Override
    public void onViewHolderClick(int position) {
        if(mListener != null) {
            mListener.onClick(position);
        }
    }
}
