/*
 * Shows a single message built from intent extras: its text, sender and date. A missing sender or
 * date is replaced by "<unknown>", while missing text leaves the text view as the layout defines
 * it. The Done button closes the screen with RESULT_OK.
 */
package com.calrevo.freedomcareplus.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.calrevo.freedomcareplus.R;

public class ShowMessageActivity extends CommonActivity {

    public static final String MESSAGE_TEXT = "message_text";
    public static final String MESSAGE_SENDER = "message_sender";
    public static final String MESSAGE_DATE = "message_date";
    /**
     * Placeholder shown in the header when the sender or date extra is absent.
     */
    private static final String UNKNOWN = "<unknown>";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        classResourceID = R.string.show_message_class;
        screenNameID = R.string.show_message_name;

        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_show_message);

        String sender = null;
        String msgDate = null;
        String msgText = null;

        Intent intent = getIntent();
        sender = intent.getStringExtra(MESSAGE_SENDER);
        if(sender == null) sender = UNKNOWN;

        msgDate = intent.getStringExtra(MESSAGE_DATE);
        if(msgDate == null) msgDate = UNKNOWN;

        msgText = intent.getStringExtra(MESSAGE_TEXT);

        TextView tvMessage = (TextView)findViewById(R.id.tvMessageText);
        // Without a text extra, the text view keeps whatever the layout sets.
        if(msgText != null) {
            tvMessage.setText(msgText);
        }
        TextView tvMsgHeader = (TextView) findViewById(R.id.tvSender);
        // The sender is put into the msg_header_sender format string; the date header below works
        // the same way with its own string.
        tvMsgHeader.setText(String.format(getResources().getString(R.string.msg_header_sender), sender ));
        tvMsgHeader = (TextView)findViewById(R.id.tvDate);
        tvMsgHeader.setText(String.format(getResources().getString(R.string.msg_header_date), msgDate));

        Button btnDone = (Button) findViewById(R.id.btnDone);

        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });


    }

}
