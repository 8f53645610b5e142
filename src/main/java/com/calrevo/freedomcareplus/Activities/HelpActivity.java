/*
 * Shows a help text whose string resource id is passed in the intent. The home button returns
 * RESULT_CANCELED and the got-it button returns RESULT_OK.
 */
package com.calrevo.freedomcareplus.Activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.calrevo.freedomcareplus.R;

public class HelpActivity  extends CommonActivity {
    public static final String HELP_RESOURCE_ID = "help_resource_id";

    private TextView tvHelpText;
    private ImageButton ibHome;

    private Button btnGotIt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.classResourceID = R.string.help_class;
        super.screenNameID = R.string.help_name;
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_help);

        // Falls back to the clock-in/out help text when no resource id is passed.
        int helpResourceID = getIntent().getIntExtra(HELP_RESOURCE_ID, R.string.clock_in_out_help);

        tvHelpText = findViewById(R.id.tvHelpText);
        tvHelpText.setText(helpResourceID);

        ibHome = findViewById(R.id.ibHome);
        ibHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });

        btnGotIt = findViewById(R.id.btnGotIt);
        btnGotIt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(Activity.RESULT_OK);
                finish();
            }
        });
    }
}
