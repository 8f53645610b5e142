/*
 * Lists a caregiver's messages and keeps the screen open until all of them are read. onCreate
 * starts GetMessagesTask with the caregiver id from the intent, and onGetMsgComplete fills
 * messageList and then creates or refreshes the adapter. Tapping a row opens ShowMessageActivity
 * with that message's date, sender and text, marks the message read and redraws the list. Back and
 * the home button are refused while any message is still new.
 */
package com.calrevo.freedomcareplus.Activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calrevo.freedomcareplus.Adapters.MessageListViewAdapter;
import com.calrevo.freedomcareplus.R;
import com.calrevo.freedomcareplus.server.MessageData;
import com.calrevo.freedomcareplus.tasks.GetMessagesTask;
import com.calrevo.freedomcareplus.utils.SSS_Utils;

import java.util.ArrayList;
import java.util.List;

public class MessageListActivity extends CommonActivity implements
        MessageListViewAdapter.OnMessageClickListener,
        GetMessagesTask.GetMsgCompleteInterface {
    private ImageButton ibHome;
    private RecyclerView rvMessages;
    private MessageListViewAdapter messageAdapter;
    /**
     * List shown by the adapter; it is created empty before the task starts, so the callback
     * always has a list to fill.
     */
    private List<MessageData> messageList;
    private MessageListActivity context;
    private ProgressDialog progressDialog;
    private SSS_Utils mUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // title ID's for the custom title bar
        classResourceID = R.string.message_list_class;
        screenNameID = R.string.message_list_name;

        super.onCreate(savedInstanceState);

        // Prevent title bar from displaying.  Place after super.onCreate.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_message_list);

        mUtils = new SSS_Utils (this, this);

        context = this;
        messageAdapter = null;
        messageList = null;

        rvMessages = (RecyclerView) findViewById(R.id.rvMessages);
        rvMessages.setLayoutManager(new LinearLayoutManager(this));

        //Get the caregiverID from the Intent if there is one, otherwise use 0.
        Intent lastintent = getIntent();
        // A missing extra gives caregiver id 0.
        long caregiverid = lastintent.getLongExtra("caregiver_key", 0);

        ibHome = (ImageButton) findViewById(R.id.ibHome);
        ibHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Home goes through the same unread check as back.
                onBackPressed();
            }
        });

        messageList = new ArrayList<>();
        GetMessagesTask getTask = new GetMessagesTask(this);
        getTask.setMsgCompleteInterface(this);
        getTask.execute(caregiverid);
    }

    @Override
    public void onGetMsgComplete(List<MessageData> messages, String error) {
        // A null message list leaves the screen with an empty list.
        messageList.clear();
        if (messages != null) {
            messageList.addAll(messages);
        }
        // The adapter is created on the first result and reused after that.
        if (messageAdapter == null) {
            messageAdapter = new MessageListViewAdapter(this, messageList, context);
            rvMessages.setAdapter(messageAdapter);
        } else {
            messageAdapter.updateList(messageList);
            messageAdapter.notifyDataSetChanged();
        }
    }


    @Override
    public void onClick(int position) {
        //This is called from the adapter class with the appropriate list item when one is clicked.
        if (messageList != null) {
            MessageData itemClicked = messageList.get(position);
            //Show the message in a detail screen
            Intent msgIntent = new Intent(context, ShowMessageActivity.class);
            msgIntent.putExtra("message_date", itemClicked.MessageLoadDate);
            msgIntent.putExtra("message_sender", itemClicked.Sender);
            msgIntent.putExtra("message_text", itemClicked.MessageText);
            startActivity(msgIntent);
            // The detail screen is started before the message is marked read, so the row redraw
            // happens behind it.
            if (itemClicked.isNew()) {
                itemClicked.markAsRead();
                //Redraw the table to show that this message has been read
                refreshList();
            }
        }
    }

    /**
     * An empty list lets the screen close; a single unread message shows a dialog and keeps it
     * open.
     */
    @Override
    public void onBackPressed() {
        if (messageList == null) {
            //Just exit
            setResult(Activity.RESULT_CANCELED);
            MessageListActivity.this.finish();
        } else {
            for (MessageData msg : messageList) {
                if (msg.isNew()) {
                    //Display message error
                    mUtils.showMessageDlg(R.string.unread_msg_error_title, R.string.unread_msg_error_msg);

                    return;
                }
            }
        }
        setResult(Activity.RESULT_CANCELED);
        MessageListActivity.this.finish();
    }

    /**
     * Needs the adapter from onGetMsgComplete; it is only reached from a row click, and rows exist
     * only once that adapter is set.
     */
    private void refreshList() {
        //Redraw the list view
        if (messageList != null) {
            messageAdapter.updateList(messageList);
            messageAdapter.notifyDataSetChanged();
        }
    }
}
