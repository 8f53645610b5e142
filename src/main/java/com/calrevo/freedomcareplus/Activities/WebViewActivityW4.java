/*
 * Shows a URL from the launching Intent in a JavaScript-enabled WebView, fills a window.FC object
 * in each committed page with caregiver, coordinator and geocoded address data, and sends a PDF
 * form's data as JSON. When a request path ends in ".pdf", the client loads that PDF in a bundled
 * asset viewer and shows back and submit buttons. Submit merges the caregiver's sfid and cgcode
 * with the PDF URL's query parameters and POSTs them on a worker thread, then finishes on success.
 * Web storage, cookies and cache are cleared on create, after a successful submit and on destroy.
 * The inactivity timer is paused on create and restarted on destroy only if it was running before.
 */
package com.calrevo.freedomcareplus.Activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.calrevo.freedomcareplus.R;
import com.calrevo.freedomcareplus.database.DatabaseHelper;
import com.calrevo.freedomcareplus.database.PersonRecord;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class WebViewActivityW4 extends CommonActivity
{
    /**
     * Intent extra keys read in onCreate; CAREGIVER_DATA must hold a parcelable list whose first
     * element is the caregiver used throughout.
     */
    public static final String THE_URL = "the_url";
    public static final String TITLE_RES_ID = "title_res_id";
    public static final String CAREGIVER_DATA = "caregive_data";
    public static final String SCREEN_NAME_ID = "screen_name";
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    OkHttpClient client = new OkHttpClient();
    /**
     * Sends json as a blocking POST, so it must run off the main thread (the submit handler calls
     * it from a new Thread); any non-2xx status becomes an IOException carrying the code.
     */
    String post(String url, String json) throws IOException {
        RequestBody body = RequestBody.create(json, JSON);
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();
        // try-with-resources closes the response, and with it the body, whether it returns or
        // throws.
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("Unexpected code " + response.code());
            }
            return response.body().string();
        }
    }
    private WebViewActivityW4 context;

    private ProgressDialog pd;
    private WebView wvWebView;
    private PersonRecord caregiver;
    private boolean inactivityTimerWasActive;

    // Escapes a value for use inside a single-quoted JavaScript string literal
    private static String jsString(Object value) {
        return String.valueOf(value)
                .replace("\\", "\\\\")
                .replace("'", "\\'")
                .replace("\n", "\\n")
                .replace("\r", "\\r")
                .replace("\u2028", "\\u2028")
                .replace("\u2029", "\\u2029");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The clearing is posted to the main looper, so it runs only after onCreate returns, by
        // which time wvWebView has been assigned below.
        clearCache();
        // Assigned before super.onCreate so they already hold these values when it runs;
        // screenNameID is overwritten from the Intent further down.
        classResourceID = R.string.web_view_class;
        screenNameID = R.string.webview_name;

        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        context = this;

        setContentView(R.layout.activity_webview_w4);

        // Records whether the timer was running, so onDestroy restarts it only in that case;
        // stopping it keeps it from firing while this screen is open.
        inactivityTimerWasActive = InactivityTimerSingleton.getInstance().timerIsActive();

        InactivityTimerSingleton.getInstance().stopTimer();

        Intent intent = getIntent();
        String theUrl = intent.getStringExtra(THE_URL);
        int resID = intent.getIntExtra(TITLE_RES_ID, 0);
        // A missing extra gives 0, which leaves screenName unchanged.
        screenNameID = intent.getIntExtra(SCREEN_NAME_ID, 0);
        if (screenNameID > 0)
            screenName = getResources().getString(screenNameID);
        TextView tv = findViewById(R.id.tvTitle);
        if (tv != null && resID > 0)
            tv.setText(resID);

        ImageButton ibHome = (ImageButton) findViewById(R.id.ibHome);

        wvWebView = (WebView)findViewById(R.id.wvWebView);

        final WebSettings webSetting = wvWebView.getSettings();
        webSetting.setJavaScriptEnabled(true);
        webSetting.setDomStorageEnabled(true);

        pd = new ProgressDialog(WebViewActivityW4.this, R.style.DialogTheme);
        pd.setMessage("On it, Please wait...");

        // The dialog cannot be dismissed by the user; onPageFinished, the submit thread or
        // onDestroy closes it.
        pd.setCancelable(false);
        pd.setIndeterminate(true);
        pd.show();

        // Only the first element of the list is used; it backs the injected page values and the
        // submit parameters.
        caregiver = (PersonRecord) getIntent().getExtras().getParcelableArrayList(CAREGIVER_DATA ).get(0);

        // File URLs may load, but scripts running from a file URL cannot read other files or
        // content from other origins.
        webSetting.setAllowFileAccess(true);
        webSetting.setAllowFileAccessFromFileURLs(false);
        webSetting.setAllowUniversalAccessFromFileURLs(false);
        webSetting.setBuiltInZoomControls(true);
        webSetting.setSupportZoom(true);
        webSetting.setDisplayZoomControls(false);

        wvWebView.setWebViewClient(wvClient);
        wvWebView.loadUrl(theUrl);

        ibHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                confirmExit();
            }
        });

    }

    /**
     * Wipes all WebStorage data, all cookies (flushed to disk) and the view's cache, form data,
     * history and SSL choices, on the main thread.
     */
    private void clearCache() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                WebStorage.getInstance().deleteAllData();
                CookieManager.getInstance().removeAllCookies(null);
                CookieManager.getInstance().flush();
                wvWebView.clearCache(true);
                wvWebView.clearFormData();
                wvWebView.clearHistory();
                wvWebView.clearSslPreferences();
            }
        });
    }

    /**
     * Intercepts PDF requests to open them in the asset viewer, injects window.FC on each page
     * commit, and closes the loading dialog when a page finishes.
     */
    private WebViewClient wvClient = new WebViewClient()
    {

        @Override
        public WebResourceResponse shouldInterceptRequest(final WebView view, final WebResourceRequest request) {

            // The setting "w4SubmitUrl" (AppPrefs) replaces the default submit address.
            final String posturl = getSharedPreferences("AppPrefs", MODE_PRIVATE).getString("w4SubmitUrl", "https://api.example/forms/w4submit");
            String path = request.getUrl().getPath();

            // The viewer page gets the full original URL as its query, e.g. a request for
            // .../forms/a.pdf?x=1 yields pdfviewer.html?<that whole URL>.
            final String pdfUrl = "file:///android_asset/PDFViewer/pdfviewer.html?" + request.getUrl();

            // The check is case-sensitive: a path ending in ".PDF" is not redirected, and paths of
            // four or fewer characters are skipped.
            if (path.length() > 4 && path.substring(path.length() - 4).equals(".pdf")) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        String url = view.getUrl();
                        // When the viewer itself fetches the PDF, this method runs again with the
                        // same request URL while the view already shows pdfUrl; this check stops
                        // it reloading the viewer and re-binding the buttons in a loop.
                        if (!url.equals(pdfUrl)) {
                            view.loadUrl(pdfUrl);
                            final Button cancelButton = (Button) findViewById(R.id.wvButtonBack);
                            final Button submitButton = (Button) findViewById(R.id.wvButtonSubmit);
                            cancelButton.setVisibility(View.VISIBLE);
                            submitButton.setVisibility(View.VISIBLE);
                            cancelButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    cancelButton.setVisibility(View.GONE);
                                    submitButton.setVisibility(View.GONE);
                                    // Returns to the page shown before the viewer and hides both
                                    // buttons again.
                                    view.goBack();
                                }
                            });
                            submitButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ProgressBar pb = (ProgressBar) findViewById(R.id.w4WvProgress);
                                    pb.setVisibility(View.VISIBLE);
                                    // Both buttons are disabled and dimmed while the POST runs;
                                    // only the failure path turns them back on, because success
                                    // finishes the activity.
                                    cancelButton.setEnabled(false);
                                    cancelButton.setAlpha((float)0.4);
                                    submitButton.setEnabled(false);
                                    submitButton.setAlpha((float)0.4);

                                    if (pd != null && !pd.isShowing()) {
                                        pd.show();
                                    }

                                    Uri u = request.getUrl();
                                    Map<String, String> params = new HashMap<>();
                                    // The caregiver's sfid and code go in first; a query parameter
                                    // with the same name replaces them, since HashMap.put
                                    // overwrites, e.g. ?cgcode=7 wins over the stored code.
                                    params.put("sfid", caregiver.getSFID());
                                    long cgCode = caregiver.getCaregiverCode();
                                    String cgcodeStr = Long.toString(cgCode);
                                    params.put("cgcode", cgcodeStr);
                                    Set<String> keyset = u.getQueryParameterNames();
                                        for (String key : keyset) {
                                            if (null != key) {
                                                String value = u.getQueryParameter(key);
                                                if (null != value)
                                                    params.put(key, value);
                                            }
                                        }

                                    Gson gson = new Gson();
                                    // Gson writes the map as one flat JSON object with string
                                    // values, e.g. {"sfid":"...","cgcode":"42"}.
                                    String jsonMap = gson.toJson(params);

                                    new Thread(new Runnable() {
                                        public void run() {
                                        try {
                                            // The response body is not used; reaching the next
                                            // line means the server answered with a 2xx status.
                                            post(posturl, jsonMap);
                                            Handler mainHandler = new Handler(Looper.getMainLooper());
                                            Runnable myRunnable = new Runnable() {
                                                @Override
                                                public void run() {
                                                    Toast.makeText(
                                                            getApplicationContext(),
                                                            "Form Submitted!",
                                                            Toast.LENGTH_LONG).show();
                                                }
                                            };
                                            mainHandler.post(myRunnable);
                                            // Clears stored web data before closing, so form data
                                            // does not persist after a submit.
                                            clearCache();
                                            finish();
                                        } catch (Exception e) {
                                            // On any failure the progress bar is hidden and the
                                            // buttons re-enabled on the main thread, so the user
                                            // can retry.
                                            e.printStackTrace();
                                            Handler mainHandlerError = new Handler(Looper.getMainLooper());
                                            Runnable myRunnableError = new Runnable() {
                                                @Override
                                                public void run() {
                                                    ProgressBar pb = (ProgressBar) findViewById(R.id.w4WvProgress);
                                                    pb.setVisibility(View.GONE);
                                                    cancelButton.setEnabled(true);
                                                    cancelButton.setAlpha((float)1.0);
                                                    submitButton.setEnabled(true);
                                                    submitButton.setAlpha((float)1.0);
                                                    Toast.makeText(
                                                            getApplicationContext(),
                                                            "Something went wrong",
                                                            Toast.LENGTH_LONG).show();
                                                }
                                            };
                                            mainHandlerError.post(myRunnableError);
                                        }
                                            // Runs after both outcomes, closing the dialog shown
                                            // when submit was tapped.
                                            if (pd != null && pd.isShowing()) {
                                                pd.dismiss();
                                            }

                                        }}).start();

                                    Log.d("BUTTONS", "User tapped the Supabutton");
                                }
                            });

                        }
                    }
                });
            }
            return super.shouldInterceptRequest(view, request);
        }

        @Override
        public void onPageCommitVisible(final WebView view, final String url) {
            // Runs for every committed page, so window.FC is recreated empty and refilled each
            // time, with the address fields added later by the geocoding thread.
            super.onPageCommitVisible(view, url);
            DatabaseHelper db = new DatabaseHelper(context);
            view.evaluateJavascript("window.FC = {};", null);
            List<PersonRecord> temp = db.getAllPatients();
            // The coordinator email comes from the first patient stored in the local database.
            PersonRecord person = temp.get(0);
            view.evaluateJavascript("window.FC.coEmail = '" + jsString(person.getCoordEmail()) + "';", null);
            view.evaluateJavascript("window.FC.email = '" + jsString(caregiver.getEmail()) + "';", null);
            String lang = Locale.getDefault().getLanguage();
            // The device's language code, e.g. "en", from the default locale.
            view.evaluateJavascript("window.FC.language = '" + lang + "';", null);
            String firstName = caregiver.getFirstName();
            view.evaluateJavascript("window.FC.firstName = '" + jsString(firstName) + "';", null);
            String lastName = caregiver.getLastName();
            view.evaluateJavascript("window.FC.lastName = '" + jsString(lastName) + "';", null);
            String sfid = caregiver.getSFID();
            view.evaluateJavascript("window.FC.sfid = '" + jsString(sfid) + "';", null);

            // Geocoding blocks, so it runs on a new thread; the results are pushed back into the
            // page through view.post.
            final Geocoder geocoder = new Geocoder(context);

            new Thread(new Runnable() {
                public void run() {
            try {
                // Up to five matches are requested but only the first is used; an empty list or
                // any lookup error lands in the catch and leaves the address fields unset.
                List<Address> addresses = geocoder.getFromLocationName(caregiver.getAddress(), 5);
                if (addresses != null) {
                    final Address location = addresses.get(0);
                    String address = location.getThoroughfare();
                    if (location.getSubThoroughfare() != null) {
                        // Example: sub-thoroughfare "12", thoroughfare "Main St" and feature name
                        // "12" give "12 Main St, 12".
                        address = location.getSubThoroughfare() + " " + address;
                    }
                    if (location.getFeatureName() != null) {
                        address += ", " + location.getFeatureName();
                    }
                    String city = "";
                    // The locality is preferred, then the sub-locality; with neither, city stays
                    // an empty string.
                    if (location.getLocality() != null) {
                        city = location.getLocality();
                    }
                    else if (location.getSubLocality() != null) {
                        city = location.getSubLocality();
                    }
                    final String fAddress = address;
                    final String fCity = city;
                    // evaluateJavascript must run on the UI thread, hence the post to the view.
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            view.evaluateJavascript("window.FC.address = '" + jsString(fAddress) + "';", null);
                            view.evaluateJavascript("window.FC.city = '" + jsString(fCity) + "';", null);
                            view.evaluateJavascript("window.FC.zip = '" + jsString(location.getPostalCode()) + "';", null);
                            view.evaluateJavascript("window.FC.state = '" + jsString(location.getAdminArea()) + "';", null);
                        }
                    });
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
                }
            }).start();
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
            super.onPageFinished(view, url);

            // Closes the dialog opened in onCreate once the first page has finished loading; later
            // loads find it already closed.
            if (pd != null && pd.isShowing())
                pd.dismiss();
        }
    };

    @Override
    public void onBackPressed()
    {
        // The back key asks for confirmation instead of leaving at once.
        confirmExit();
    }

    private void confirmExit()
    {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context, R.style.DialogTheme);

        builder.setTitle(R.string.confirm_exit_title);
        builder.setMessage(R.string.confirm_exit_msg);
        builder.setPositiveButton(R.string.btnYes, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialogInterface, int i)
            {
                // Leaving through the dialog always reports RESULT_CANCELED to the caller.
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        builder.setNegativeButton(R.string.btnNo, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialogInterface, int i)
            {
                // do nothing
            }
        });
        try {
            builder.show();
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy()
    {
        // The dialog is dismissed before super.onDestroy so it does not outlive the activity's
        // window.
        if (pd != null && pd.isShowing())
            pd.dismiss();
        super.onDestroy();
        // Posted to the main looper, so it runs after this method returns and still reaches the
        // web view.
        clearCache();
        if (inactivityTimerWasActive)
            InactivityTimerSingleton.getInstance().restartTimer();
    }
}
