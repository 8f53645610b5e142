/*
 * Lets the user pick which server environment the app uses (PROD1, PROD2 or DEV) by storing the
 * choice under "selectedEnvironment" in the private "AppPrefs" shared preferences. On open, the
 * stored value, defaulting to PROD1, checks the matching radio button. Each later change writes
 * the new value and calls SQLServer.setToken. The close button only finishes the activity.
 */
package com.calrevo.freedomcareplus.Activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.calrevo.freedomcareplus.R;
import com.calrevo.freedomcareplus.server.SQLServer;

public class EnvironmentSelectionActivity extends AppCompatActivity {

    private static final String TAG = "EnvironmentSelectionActivity";

    private RadioGroup environmentRadioGroup;
    private RadioButton prod1RadioButton;
    private RadioButton prod2RadioButton;
    private RadioButton devRadioButton;
    private Button closeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_environment_selection);

        // Initialize views
        environmentRadioGroup = findViewById(R.id.environmentRadioGroup);
        prod1RadioButton = findViewById(R.id.prod1RadioButton);
        prod2RadioButton = findViewById(R.id.prod2RadioButton);
        devRadioButton = findViewById(R.id.devRadioButton);
        closeButton = findViewById(R.id.closeButton);

        SharedPreferences preferences = getSharedPreferences("AppPrefs", MODE_PRIVATE);
        // A stored value other than the three known names leaves no button checked.
        String selectedEnvironment = preferences.getString("selectedEnvironment", "PROD1");

        // Set the radio button based on the selected environment
        switch (selectedEnvironment) {
            case "DEV":
                devRadioButton.setChecked(true);
                break;
            case "PROD1":
                prod1RadioButton.setChecked(true);
                break;
            case "PROD2":
                prod2RadioButton.setChecked(true);
                break;
        }

        // Set up RadioGroup selection listener
        environmentRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                String selectedEnvironment = "";

                // Get selected environment based on RadioButton ID
                switch (checkedId) {
                    case R.id.prod1RadioButton:
                        selectedEnvironment = "PROD1";
                        break;
                    case R.id.prod2RadioButton:
                        selectedEnvironment = "PROD2";
                        break;
                    case R.id.devRadioButton:
                        selectedEnvironment = "DEV";
                        break;
                }

                // Log the selected environment using Logcat
                Log.d(TAG, "Selected Environment: " + selectedEnvironment);

                // apply writes to disk in the background, but readers of the same preferences see
                // the new value at once.
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("selectedEnvironment", selectedEnvironment);
                editor.apply();
                //force the token to be reset
                SQLServer.setToken();
            }
        });

        // Set up close button click listener
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The choice is already saved on each change, so closing needs no further step.
                finish(); // Close the activity
            }
        });
    }
}
