/*
 * Hosts a telehealth web page in a WebView and keeps the app's inactivity timer stopped while this
 * screen is open. onCreate notes whether the timer was running, stops it, loads
 * MyApplication.drUrl (or a bundled error page when that is null or empty) and shows a
 * non-cancellable progress dialog that the WebViewClient dismisses when a page finishes loading.
 * Permission requests raised by pages are granted only when their scheme, host and port match the
 * first loaded URL. Back walks the WebView history before asking to leave. onDestroy dismisses the
 * dialog, restarts the timer only if it had been active, and destroys the WebView.
 */
package com.calrevo.freedomcareplus.Activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.calrevo.freedomcareplus.Applications.MyApplication;
import com.calrevo.freedomcareplus.R;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class DoxyActivity extends CommonActivity {
    private static final String TAG = "DoxyActivity";
    private WebView wvDoxy;
    private Context context;
    private ProgressDialog pd;
    private boolean inactivityTimerWasActive;
    private Uri pageOrigin;

    /**
     * Dismisses the loading dialog after each page finishes; any exception from isShowing or
     * dismiss is ignored so this callback cannot crash the screen.
     */
    private WebViewClient wvClient = new WebViewClient() {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            try {
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }
            } catch (Exception ex) {

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        classResourceID = R.string.doxy_class;
        screenNameID = R.string.doxy_name;
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_doxy);
        context = this;
        // The prior state is saved before stopping so onDestroy can restore it; if the timer was
        // already off on entry, it stays off after this screen closes.
        inactivityTimerWasActive = InactivityTimerSingleton.getInstance().timerIsActive();
        InactivityTimerSingleton.getInstance().stopTimer();

        wvDoxy = (WebView) findViewById(R.id.wvDoxy);
        wvDoxy.getSettings().setJavaScriptEnabled(true);
        wvDoxy.getSettings().setDomStorageEnabled(true);

        wvDoxy.setWebViewClient(wvClient);

        //grant the permissions requested by pages from the telehealth site's origin
        wvDoxy.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onPermissionRequest(PermissionRequest request) {
                // pageOrigin is the URL first loaded in onCreate, so a page reached later on
                // another host, scheme or port has its requests denied rather than granted.
                if (isSameOrigin(pageOrigin, request.getOrigin())) {
                    request.grant(request.getResources());
                } else {
                    request.deny();
                }
            }
        });

        String url = MyApplication.drUrl;

        // A null or empty server URL falls back to an HTML error page bundled in the app's assets,
        // so the WebView always has something to load.
        if (url == null || url.length() == 0) {
            url = "file:///android_asset/html/"+getResources().getString(R.string.telehealth_error_htm_file);
        }

        // Only the scheme, host and port of this parsed URL are used later, by isSameOrigin.
        pageOrigin = Uri.parse(url);

        wvDoxy.loadUrl(url);

        ImageButton ibHome = (ImageButton) findViewById(R.id.ibHome);

        ibHome.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Non-cancellable, so it stays up until onPageFinished or onDestroy dismisses it.
        pd = new ProgressDialog(this, R.style.DialogTheme);
        pd.setMessage(getResources().getText(R.string.web_page_loading));
        pd.setCancelable(false);
        pd.setIndeterminate(true);
        pd.show();
    }

    @Override
    public void onBackPressed() {
        //navigate back through the WebView history first,
        //only when there is no previous page confirm leaving the screen
        if (wvDoxy.canGoBack()) {
            wvDoxy.goBack();
        } else {
            confirmExit();
        }
    }

    private static boolean isSameOrigin(Uri expected, Uri actual) {
        if (expected == null || actual == null
                || expected.getScheme() == null || expected.getHost() == null) {
            return false;
        }
        return expected.getScheme().equalsIgnoreCase(actual.getScheme())
                && expected.getHost().equalsIgnoreCase(actual.getHost())
                && expected.getPort() == actual.getPort();
    }

    //confirm the user wants to leave the screen
    private void confirmExit()
    {
        MaterialAlertDialogBuilder mAlertDialogBuilder = new MaterialAlertDialogBuilder(context, R.style.DialogTheme);

        mAlertDialogBuilder.setTitle(R.string.confirm_exit_title);
        mAlertDialogBuilder.setMessage(R.string.confirm_exit_msg);


        mAlertDialogBuilder.setPositiveButton(R.string.btnYes,new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog,int id) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        mAlertDialogBuilder.setNegativeButton(R.string.btnNo,new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog,int id) {
            }
        });

        mAlertDialogBuilder.show();
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before the activity is torn down so its window is not left
        // attached to a destroyed activity.
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        super.onDestroy();
        // Restarted only when it was running at entry, matching the state saved in onCreate.
        if(inactivityTimerWasActive)
            InactivityTimerSingleton.getInstance().restartTimer();

        //destroy the WebView so it does not leak
        if (wvDoxy != null) {
            wvDoxy.destroy();
        }
    }
}
