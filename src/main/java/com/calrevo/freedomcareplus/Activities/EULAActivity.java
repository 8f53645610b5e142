/*
 * Shows the end-user licence agreement in Spanish when the device language is "es" and in English
 * otherwise. Agreeing returns RESULT_OK and sets the EULA-viewed flag on MyApplication; the home
 * button returns RESULT_CANCELED. Cached text on MyApplication is used only when that flag is
 * already set and the text is non-empty. Otherwise a non-cancellable progress dialog is shown
 * while GetConfigTask fetches the config, and its completion listener dismisses the dialog and
 * shows either the fetched text or an error. The agree button is enabled by the first scroll
 * event.
 */
package com.calrevo.freedomcareplus.Activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.calrevo.freedomcareplus.Applications.MyApplication;
import com.calrevo.freedomcareplus.R;
import com.calrevo.freedomcareplus.server.ConfigResponseData;
import com.calrevo.freedomcareplus.tasks.GetConfigTask;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Locale;

public class EULAActivity extends Activity{


    private TextView tvEULA;

    private NestedScrollView svEULA;
    private Button btnIAgree;
    private ImageButton ibHome;
    private String language;
    private FirebaseAnalytics mFirebaseAnalytics;
    private ProgressDialog pd;
    private String TAG="";
    private String screenName;


    /**
     * The agree button is enabled on any scroll change, whatever the scroll position.
     */
    private NestedScrollView.OnScrollChangeListener scrollChangeListener = new NestedScrollView.OnScrollChangeListener() {
        @Override
        public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {

            int yDiff = svEULA.getChildAt(svEULA.getChildCount()-1).getBottom() - (svEULA.getHeight() + svEULA.getScrollY());

            //release the button on the first scroll event
            btnIAgree.setEnabled(true);

        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Reports this screen's name and class to Firebase Analytics each time the screen resumes.
        mFirebaseAnalytics.setCurrentScreen(this,screenName,TAG);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        screenName=getResources().getString(R.string.eula_name);
        TAG= getResources().getString(R.string.eula_class);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        setContentView(R.layout.activity_eula);

        tvEULA = (TextView) findViewById(R.id.tvEULA);
        svEULA = (NestedScrollView) findViewById(R.id.svEULA);
        btnIAgree = (Button) findViewById(R.id.btnIAgree);

        btnIAgree.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setResult(RESULT_OK);
                MyApplication.setEULAViewed(true);
                finish();
            }
        });

        ibHome = (ImageButton) findViewById(R.id.ibHome);
        ibHome.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        svEULA.setOnScrollChangeListener(scrollChangeListener);

        String eula;

        language = Locale.getDefault().getLanguage();

        // Only the language code is compared, so every Spanish region gets the Spanish text and
        // every other language gets English.
        if(language.equals("es"))
            eula = MyApplication.eula_es;
        else
            eula = MyApplication.eula_en;

        //if it has already been retrieved, just use the text
        if(!MyApplication.getEULAViewed() || eula == null || eula.length() == 0)
        {
            pd = new ProgressDialog(this, R.style.DialogTheme);
            pd.setMessage(getResources().getString(R.string.retrieve_eula_text_msg));
            pd.setIndeterminate(true);
            pd.setCancelable(false);
            pd.show();

            GetConfigTask gct = new GetConfigTask();
            gct.setConfigCompleteInterface(listener);
            gct.execute();

        }
        else
            tvEULA.setText(Html.fromHtml(eula));
    }

    /**
     * The field initialiser runs when the activity is constructed, so listener is already set when
     * onCreate passes it to the task.
     */
    private GetConfigTask.GetConfigCompleteInterface listener = new GetConfigTask.GetConfigCompleteInterface() {
        @Override
        public void onGetConfigComplete(ConfigResponseData crd) {

            try {
                if (pd != null && pd.isShowing())
                    pd.dismiss();
            } catch (Exception ex) {

            }

            String eulaURL = null;

            // A null response leaves eulaURL null, which takes the error branch below. The value
            // picked here is HTML markup that is passed to Html.fromHtml.
            if(crd != null)
            {
                if(language.equals("es"))
                    eulaURL = crd.eula_es;
                else
                    eulaURL = crd.eula_en;
            }

            if(eulaURL == null)
            {
                // With no text there is nothing to agree to, so the button is disabled and the
                // user can only leave.
                btnIAgree.setEnabled(false);
                tvEULA.setText("Error retrieving EULA text, use back button to exit");
            }
            else {
                tvEULA.setText(Html.fromHtml(eulaURL));
            }
        }
    };

}
