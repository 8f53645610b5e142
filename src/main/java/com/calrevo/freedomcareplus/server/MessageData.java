package com.calrevo.freedomcareplus.server;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * One inbox message of the caregiver, as the server's messages answer lists them (fields by
 * name). MessageLoadDate is "yyyy-MM-dd HH:mm:ss"; MessageRead is 1 once the message was read.
 */
public class MessageData {

    private static final String TAG = "MessageData";
    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    public Long MessageId;
    public String Sender;
    public String MessageText;
    public String MessageLoadDate;
    public Integer MessageRead;

    public boolean isNew() {
        return (MessageRead == null) || (MessageRead == 0);
    }

    /**
     * Marks the message read here and, in the background, on the server.
     */
    public void markAsRead() {
        MessageRead = 1;
        final MessageData message = this;
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (SQLServer.getInstance().postMessageRead(message) == null) {
                    Log.e(TAG, "could not mark message " + MessageId + " read on the server");
                }
            }
        }).start();
    }

    /**
     * The load date; the epoch when the text is missing or unreadable.
     */
    public Date getMessageDate() {
        if (MessageLoadDate != null) {
            try {
                return new SimpleDateFormat(DATE_FORMAT).parse(MessageLoadDate);
            } catch (ParseException e) {
                Log.e(TAG, "bad message date " + MessageLoadDate);
            }
        }
        return new Date(0);
    }
}
