/*
 * Shows a web page whose address comes from an intent extra, in a WebView with JavaScript and DOM
 * storage enabled, and keeps an indeterminate progress dialog up until a page finishes loading.
 * When the page asks for a file, chromeClient starts a chooser activity and stores the page's
 * callback, and onActivityResult later hands back the picked file or camera picture and clears
 * that callback. Download links are queued with the system DownloadManager and the queue ID is
 * kept. A receiver registered in onCreate matches completion broadcasts against that ID, looks up
 * the local file URI and offers to email the file: internally when an address was passed in,
 * otherwise through an email app the user picks. onCreate stops the shared inactivity timer, and
 * onDestroy restarts it only if it had been running and unregisters the receiver.
 */
package com.calrevo.freedomcareplus.Activities;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.calrevo.freedomcareplus.R;
import com.calrevo.freedomcareplus.mail.SSSMail;
import com.calrevo.freedomcareplus.utils.SSS_Utils;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.io.File;
import java.io.IOException;

/*
 *          WebViewActivity displays a web page the address of which is provided by an intent attribute. The web page
 * is displayed in a WebView.
 */

public class WebViewActivity extends CommonActivity  {

    /**
     * Intent extra keys read in onCreate: the URL to load, a string resource ID for the title, the
     * address downloaded files are emailed to, and a string resource ID for the screen name.
     */
    public final static String THE_URL   ="the_url";
    public final static String TITLE_RES_ID = "title_res_id";
    public final static String THE_EMAIL = "the_email";
    public final static String SCREEN_NAME_ID = "screen_name";

    /**
     * Each callback is stored when a chooser starts and set back to null once onActivityResult has
     * passed it a value, so every page request is answered exactly once.
     */
    private ValueCallback<Uri> uploadCallBack;                  // legacy file chooser
    private ValueCallback<Uri[]> uploadCallBackArray;           // file chooser or camera

    // camera support
    private Uri    mCameraFileUri;
    /**
     * Set together with mCameraFileUri only after the temporary image file is created;
     * onActivityResult treats a non-null name as proof that a camera target exists and then
     * returns the URI.
     */
    private String mCameraFileName;

    // events we know about
    private static final int WEB_FILE_CHOOSER_OPEN = 43,        // V3 file chooser
                             WEB_FILE_CHOOSER_SHOW = 42;        // V5 up: camera

    private BroadcastReceiver receiver;
    /**
     * Becomes true after registration, so onDestroy unregisters only a receiver that was actually
     * registered, and only once.
     */
    private Boolean isReceiverRegistered = false;

    private WebView wvWebView;
    /**
     * Holds only the most recent queued download; the completion receiver ignores every other ID,
     * so a download started earlier is not offered for email once a newer one has been queued.
     */
    private long downloadID;
    /**
     * Copied from showEmailDialog's argument because the Yes handler reads it later, after the
     * dialog is dismissed.
     */
    private boolean sendEmailInternally;
    private String emailAddress;
    /**
     * Local URI of the finished download, parsed by the receiver before showEmailDialog runs,
     * because the Yes handler reads it.
     */
    private Uri emailURI;
    /**
     * Shown in onCreate just before loadUrl; closed on the first onPageFinished or in onDestroy.
     */
    private ProgressDialog pd;

    // saved during on create, and used when displaying file events
    private WebViewActivity context;

    /**
     * Recorded before the timer is stopped so that onDestroy restarts only a timer that was
     * running when this screen opened.
     */
    private boolean inactivityTimerWasActive;


    private WebViewClient wvClient;
    {
        // Built in an instance initializer while the object is constructed, so it already exists
        // when onCreate attaches it to the WebView.
        wvClient = new WebViewClient() {
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // onPageFinished fires for each page loaded, including later navigation, so the
                // dismiss is guarded by isShowing; any exception is swallowed so a dialog whose
                // window is gone cannot crash the page load.
                try {if (pd != null) if (pd.isShowing()) pd.dismiss();} catch(Exception e) {}
            }
        };


    }    // wvClient

    //------------------------------------------------------------------------------------------------


    public WebChromeClient chromeClient = new WebChromeClient() {
        // for V3 file chooser
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            // Falls back to any MIME type and chains to the three-argument form, which does the
            // actual work.
            openFileChooser(uploadMsg, "*/*");
        }   // openFileChooser

        // V3
        public void openFileChooser( ValueCallback<Uri> uploadMsg, String acceptType ) {
            // Passes null for capture; the three-argument form never reads that value.
            openFileChooser(uploadMsg, acceptType, null);
        }

        // for V3 file chooser
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {

            // Kept so that the result for request code WEB_FILE_CHOOSER_OPEN can be delivered as a
            // single URI.
            uploadCallBack = uploadMsg;

            Intent gallery = new Intent(Intent.ACTION_GET_CONTENT);
            gallery.addCategory(Intent.CATEGORY_OPENABLE);
            gallery.setType(acceptType);
            // The request code routes the result to the single-URI branch of onActivityResult.
            startActivityForResult(Intent.createChooser(gallery, "Select file to upload"), WEB_FILE_CHOOSER_OPEN);

        }   // openFileChooser


        // V5 up file chooser: offers a file picker plus the camera as an extra choice
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> newUploadCallBackArray,
                                         FileChooserParams fileChooserParams) {
            new SSS_Utils(null, context);

            Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
            galleryIntent.addCategory(Intent.CATEGORY_OPENABLE);
            galleryIntent.setType("*/*");

            // create the camera intent that will allow capture of a new picture
            Intent cameraIntent = new Intent( MediaStore.ACTION_IMAGE_CAPTURE );
            try {
                // Creates an empty JPEG in the public Pictures folder that the camera app writes
                // into through EXTRA_OUTPUT; if creation throws, cameraIntent becomes null and the
                // chooser offers only the file picker.
                File imageFile = createImageFile();
                if (imageFile != null) {
                    mCameraFileName = "file:" + imageFile.getAbsolutePath();
                    mCameraFileUri = Uri.fromFile( imageFile );
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCameraFileUri);
                }
            } catch(Exception e) {cameraIntent = null;}

            // list of additional optional intents
            Intent[] extraIntents;
            // Either an empty array or an array with just the camera intent, depending on whether
            // the image file could be made.
            if (cameraIntent == null) extraIntents = new Intent[]{};
            else extraIntents = new Intent[]{cameraIntent };
            // The chooser lists the apps that can handle galleryIntent, and EXTRA_INITIAL_INTENTS
            // adds the camera as an extra entry.
            Intent dialerIntent = Intent.createChooser( galleryIntent, "Select File" );
            dialerIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents );


            // Stored just before the chooser starts so onActivityResult can answer it; a previous
            // callback that was never answered is replaced.
            uploadCallBackArray = newUploadCallBackArray;
            startActivityForResult(dialerIntent, WEB_FILE_CHOOSER_SHOW );

        // return true to indicate that file chooser result is up to us - it intercepted the open file request in the web page
            return true;

        }   // onShowFileChooser

    };  // chromeClient for file selection


    //------------------------------------------------------------------------------------------------

    // code flow listener when user clicks on a file to download
    private DownloadListener downloadListener = new DownloadListener() {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {

            // The full download URL; contentDisposition, mimeType and contentLength are not used
            // to build the request.
            Uri source = Uri.parse(url);

            // Make a new request pointing to the download url
            DownloadManager.Request request = new DownloadManager.Request(source);

            // the last part of the url is used as the file name
            String t = source.getLastPathSegment();

            // Lets the media scanner index the saved file so gallery or file apps can list it.
            request.allowScanningByMediaScanner();

            // show progress, and the notification stays once the download completes
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

            // Saves under the public Downloads folder using the URL's last path segment, e.g. a
            // URL ending in /docs/form.pdf is saved as Downloads/form.pdf.
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, t);

            // get the system download manager
            DownloadManager manager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);

            // enqueue the download and keep its id
            try {
                // The returned ID is what the completion receiver compares broadcasts against.
                downloadID = manager.enqueue(request);
            }catch(Exception e) {
                // Shows an error dialog only while the activity is still live; the text is the
                // download_failure string plus the exception message, or plus " Unknown error"
                // when the message is null or empty.
                if (context != null) {
                    if (! context.isFinishing()) {
                        SSS_Utils sss_utils = new SSS_Utils(null, context);
                        String errMsg = getResources().getString(R.string.download_failure);
                        if (e.getMessage() != null) {
                            if (e.getMessage().length() > 0) {
                                errMsg += " " + e.getMessage();
                            } else errMsg += " Unknown error";
                        } else errMsg += " Unknown error";
                        sss_utils.showMessageDlg(
                                R.string.error_title,
                                errMsg);
                    }
                }
            }

        }   // onDownloadStart
    };  // downloadListener

    //------------------------------------------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // standard stuff
        classResourceID = R.string.web_view_class;
        // Both IDs are set before super.onCreate so they are in place during the superclass setup;
        // screenNameID is later replaced by the intent value.
        screenNameID = R.string.webview_name;
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since window features cannot be requested once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        context = this;

        setContentView(R.layout.activity_webview);

        // see if the inactivity timer is active, and if so, shut it down. It is restarted in onDestroy
        InactivityTimerSingleton timerSingleton = InactivityTimerSingleton.getInstance();
        // Read before stopTimer, because after the stop the timer would always report that it is
        // inactive.
        inactivityTimerWasActive = timerSingleton.timerIsActive();
        timerSingleton.stopTimer();

        //get the url input from intent
        Intent i = getIntent();
        String url     = i.getStringExtra(THE_URL);                             // the actual URL
        // Defaults to 0 when the extra is missing, and 0 leaves the layout's own title text
        // unchanged.
        int    screenID= i.getIntExtra(TITLE_RES_ID, 0);                        // resource ID of title strings
        emailAddress   = i.getStringExtra(THE_EMAIL);
        screenNameID   = i.getIntExtra(SCREEN_NAME_ID, 0);
        // Only a positive ID replaces screenName; when the extra is missing, screenNameID is still
        // overwritten with 0.
        if (screenNameID > 0) screenName = getResources().getString(screenNameID);

        TextView titleView = findViewById(R.id.tvTitle);
        if (titleView != null) {
            if (screenID > 0) titleView.setText(screenID);
        }

        // part of the v3 process is that links will work
        uploadCallBack = null;

        // part of the v5 process is that links will work
        uploadCallBackArray = null;

        //inflate the webview and html
        wvWebView = (WebView) findViewById(R.id.wvWebView);
        wvWebView.getSettings().setJavaScriptEnabled(true);
        wvWebView.getSettings().setDomStorageEnabled(true);

        // The clients and the download listener are attached before loadUrl so that the first
        // page's finish event and any downloads are caught.
        wvWebView.setWebViewClient(wvClient);
        wvWebView.setDownloadListener(downloadListener);

        wvWebView.setWebChromeClient(chromeClient);      // watches file selection

        // show a spinner until the page has finished loading
        // all this stuff has to be done before the web page is loaded
        pd = new ProgressDialog(this, R.style.DialogTheme);
        pd.setMessage( getResources().getText(R.string.web_page_loading) );
        // Not cancelable, so only a finished page load or onDestroy can close it.
        pd.setCancelable(false);
        pd.setIndeterminate(true);
        pd.show();
        wvWebView.loadUrl(url);

        ImageButton ib = findViewById(R.id.ibHome);
        ib.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The home button asks for confirmation on the same path that Back takes at the
                // start of the history.
                confirmExit();
            }
        });

        // The receiver stays registered for the whole life of the activity and is removed in
        // onDestroy.
        registerReceiver();

    }   // onCreate

    //------------------------------------------------------------------------------------------------

    private File createImageFile() throws IOException {

        // Create an image file name
        String imageFileName = "img_";
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // createTempFile inserts a generated number between the prefix and the suffix, giving
        // "img_" plus digits plus ".jpg"; it throws IOException if the folder cannot be written,
        // and onShowFileChooser catches that.
        File imageFile = File.createTempFile(imageFileName, ".jpg", storageDir );

        return imageFile;

    }   // createImageFile

    //------------------------------------------------------------------------------------------------

    private String getFileUriString(long downloadId) {

        String ret = null;
        // Queries the download with this one ID and returns its local URI string only when its
        // status is successful; the result is null when no row exists or the status is anything
        // else, such as failed or paused.
        DownloadManager manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);

        Cursor c = manager.query(query);

        if (c.moveToFirst() ) {
            int status = c.getInt( c.getColumnIndex(DownloadManager.COLUMN_STATUS) );
            if (DownloadManager.STATUS_SUCCESSFUL == status) {

                ret = c.getString( c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI) );

            }   // status == SUCCESS
        }   // c.moveToFirst
        // Closed on both paths, whether or not a row was found.
        c.close();

        return ret;

    }   // getFileUriString

    //------------------------------------------------------------------------------------------------

    private void showEmailDialog(boolean emailInternal) {

        sendEmailInternally = emailInternal;
        androidx.appcompat.app.AlertDialog.Builder adb = new MaterialAlertDialogBuilder(this, R.style.DialogTheme);
        adb.setTitle(R.string.email_download_file_title);
        if (sendEmailInternally) {
            // The message for internal sending ends with the destination address.
            adb.setMessage(getResources().getString(R.string.email_file_to_hha_address) + " " + emailAddress);
        } else {
            adb.setMessage(R.string.email_file_to_manual_address);
        }

        adb.setPositiveButton(R.string.btnYes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                Resources resources = getResources();
                if (sendEmailInternally) {

                    String subject = resources.getString(R.string.doc_center_email_subject);
                    String msgBody = resources.getString(R.string.doc_center_email_msg);
                    // The path of the local file URI is handed to SSSMail, and the toast is shown
                    // directly after that call.
                    String pathToFile = emailURI.getPath();
                    SSSMail.getInstance().sendFileViaEmail(pathToFile, subject, msgBody, emailAddress, true);
                    Toast.makeText(context, resources.getText(R.string.email_sent_toast_msg), Toast.LENGTH_SHORT).show();

                } else {

                    // email the info manually through an email app chosen by the user
                    final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, resources.getString(R.string.doc_center_email_subject));
                    emailIntent.putExtra(Intent.EXTRA_TEXT, resources.getString(R.string.doc_center_email_msg));
                    emailIntent.setType("message/rfc822");
                    // Uses the content URI from DownloadManager for the attachment when there is
                    // one, falling back to the parsed local URI when it returns null.
                    Uri streamUri = ((DownloadManager) getSystemService(DOWNLOAD_SERVICE)).getUriForDownloadedFile(downloadID);
                    emailIntent.putExtra(Intent.EXTRA_STREAM, streamUri != null ? streamUri : emailURI);
                    emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // If no app can handle the chooser, a long toast with email_no_app is shown
                    // instead.
                    try {
                        startActivity(Intent.createChooser(emailIntent, resources.getString(R.string.email_download_file_title)));
                    } catch (Exception e) {
                        Toast.makeText(context, resources.getText(R.string.email_no_app), Toast.LENGTH_LONG).show();
                    }

                }
            }
        });

        adb.setNegativeButton(R.string.btnNo, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });

        adb.show();

    }   // showEmailDialog


    //------------------------------------------------------------------------------------------------

    @Override
    public void onBackPressed() {

        // if the WebView can go back, then it does so instead of exiting
        if (wvWebView.canGoBack()) {
            // Back moves through the WebView history first; confirmExit is reached only at the
            // first page.
            wvWebView.goBack();
        } else { // exit the activity
            confirmExit();
        }

    }   // onBackPressed

    //------------------------------------------------------------------------------------------------

    private void confirmExit() {

        androidx.appcompat.app.AlertDialog.Builder adb = new MaterialAlertDialogBuilder(context, R.style.DialogTheme);
        adb.setTitle(R.string.confirm_exit_title);
        adb.setMessage(R.string.confirm_exit_msg);
        adb.setPositiveButton(R.string.btnYes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // The caller always receives RESULT_CANCELED, whatever happened on the page.
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        adb.setNegativeButton(R.string.btnNo, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });

        // A BadTokenException, thrown when the activity's window is no longer valid, is caught and
        // logged so the exit prompt cannot crash the app.
        try {
            adb.show();
        } catch(WindowManager.BadTokenException e) {
            e.printStackTrace();
        }

    }   // confirmExit

    //------------------------------------------------------------------------------------------------

    // register a broadcast receiver to capture download completions, so the downloaded file can be
    // offered for sending via email
    private void registerReceiver() {

        IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                long downloadId = intent.getLongExtra(
                        DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                Log.e(TAG, "download is complete, reference = " + downloadId);
                // DOWNLOAD_COMPLETE is broadcast for every download, so only the ID kept from this
                // activity's last enqueue goes on. Note the field downloadID differs from the
                // local downloadId only by case.
                if (downloadID == downloadId) {

                    String uriString = getFileUriString(downloadID);
                    try {
                        if (uriString != null) {
                            emailURI = Uri.parse(uriString);
                            // Emails internally when an address came in the intent; otherwise the
                            // user picks an email app.
                            if (emailAddress != null) {
                                showEmailDialog(true);
                            } else {
                                showEmailDialog(false);
                            }
                        } else {
                            Log.w(TAG, "file download receiver called but file URI is null...");
                        }
                    } catch (Exception e) {}
                } else {
                    Log.e(TAG, "Download complete but reference IDs do not match...");
                }
            }
        };

        // On API 33 and above the three-argument form with an export flag is used, and older
        // versions use the two-argument form; every branch sets isReceiverRegistered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                this.registerReceiver(receiver, intentFilter, Context.RECEIVER_EXPORTED);
                isReceiverRegistered = true;
            } else {
                this.registerReceiver(receiver, intentFilter);
                isReceiverRegistered = true;
            }
        } else {
            this.registerReceiver(receiver, intentFilter);
            isReceiverRegistered = true;
        }

    }   // registerReceiver

    //------------------------------------------------------------------------------------------------

    @Override
    protected void onDestroy() {

        // Closes the dialog before super.onDestroy so its window does not outlive the activity.
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        super.onDestroy();

        if (receiver != null) {
            // The flag and the try block together keep unregistering from throwing out of
            // onDestroy; a failure is only logged.
            if (isReceiverRegistered) {
                try {
                    unregisterReceiver(receiver);   // sometimes it is not registered, so try to never crash
                    isReceiverRegistered = false;
                } catch (Exception e) {             // leak might have occurred
                    Log.e(TAG, "OnDestroy: Attempt to unregister receiver. E=" + e);
                }
            }
        }
        // Restarts the timer only if it was running when onCreate stopped it.
        if (inactivityTimerWasActive) {
            InactivityTimerSingleton timerSingleton = InactivityTimerSingleton.getInstance();
            timerSingleton.restartTimer();
        }

    }   // onDestroy

//-------------------------- v3 & 5up -----------------------------------------------------------------

    // hands the chosen file (or the camera picture) back to the web page
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        super.onActivityResult(requestCode, resultCode, intent);

        switch (requestCode) {
            case WEB_FILE_CHOOSER_OPEN:
                // Without a pending callback there is nothing to answer, so the result is dropped.
                if(uploadCallBack == null) return;
                Uri result = null;
                if (resultCode == Activity.RESULT_OK) {

                    // A missing intent or missing data gives null, which tells the page that
                    // nothing was chosen.
                    result = (intent == null || intent.getData() == null)
                            ? null
                            : intent.getData();

                    uploadCallBack.onReceiveValue(result);
                    uploadCallBack = null;

                }
                else {
                    // The callback is also answered on cancel and then cleared.
                    uploadCallBack.onReceiveValue(null);
                    uploadCallBack = null;
                }

                break;
            case WEB_FILE_CHOOSER_SHOW:
                // A null callback here is logged and the result is discarded.
                if(uploadCallBackArray == null) {
                    Log.e(TAG, "uploadCallBackArray IS NULL");
                    return;
                }

                if (resultCode == Activity.RESULT_OK) {

                    Uri[] results = null;
                    // A camera app that wrote to EXTRA_OUTPUT may return no data intent, so the
                    // prepared file's URI is used; if no file was prepared, results stays null.
                    if (intent == null) {
                        // no data returned: the camera wrote the picture to the prepared file
                        if (mCameraFileName != null) {

                            results = new Uri[]{mCameraFileUri};

                        }
                    } else {

                        // A picker returns the chosen item as the data string; when that is
                        // missing, the camera file is used if one exists, otherwise the page
                        // receives null.
                        String returnString = intent.getDataString();
                        if (returnString != null) {

                            results = new Uri[]{Uri.parse(intent.getDataString())};

                        } else if (mCameraFileName != null) {

                            results = new Uri[]{mCameraFileUri};

                        }
                    }

                    uploadCallBackArray.onReceiveValue(results);
                    uploadCallBackArray = null;

                }   // resultCode == Activity.RESULT_OK
                else {

                    // On cancel or failure the page gets null; WebView expects each file chooser
                    // callback to be called once, and the field is cleared afterwards.
                    uploadCallBackArray.onReceiveValue(null);
                    uploadCallBackArray = null;

                }   // resultCode = other than Activity.RESULT_OK
                break;
            default:
                // Any other request code is only logged.
                Log.e( TAG, "onActivityResult received unknown request code" );
        }   // switch
    }   // onActivityResult


}   // class WebViewActivity
