/*
 * Screen where a caregiver reviews a payout statement, signs it and submits it. onCreate looks up
 * the caregiver from the intent's id and builds the statement text. Tapping the signature image or
 * its label opens GetSignatureActivity, whose returned path is kept in signaturePath and shown in
 * the image view. Redeeming needs that path: runTask first writes a PDF receipt through
 * generateReport, then sends the visit selection, the receipt path and the caregiver id to
 * InstaFundTask behind a progress dialog. Each outcome of a redeem attempt closes the screen
 * through a dialog, with RESULT_OK only when the task reports no error.
 */
package com.calrevo.freedomcareplus.Activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrevo.freedomcareplus.Applications.MyApplication;
import com.calrevo.freedomcareplus.R;
import com.calrevo.freedomcareplus.database.DatabaseHelper;
import com.calrevo.freedomcareplus.database.PersonRecord;
import com.calrevo.freedomcareplus.reports.InstaFundReport;
import com.calrevo.freedomcareplus.reports.InstaFundReportData;
import com.calrevo.freedomcareplus.server.FCInstaPayVisit;
import com.calrevo.freedomcareplus.tasks.InstaFundTask;
import com.calrevo.freedomcareplus.utils.SSS_Utils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class InstaFundSignatureActivity extends CommonActivity {
    /**
     * Intent extra keys read in onCreate: callers put the caregiver id as a long, the amount as a
     * double and the visit selection as a string.
     */
    public static final String CG_ID = "cg_id";
    public static final String PAY_AMOUNT_ID = "pay_amount_id";
    public static final String SELECTED_VISITS_ID = "selected_visits_id";
    /**
     * Base name of the stored signature image; checkCgSignatureFile adds an underscore, the
     * caregiver id and ".png".
     */
    private static final String CAREGIVER_SIGNATURE_FILENAME = "caregiver_signature";
    /**
     * LINEFEED and SEPARATOR lay out each visit in fillInStatement as "Title: value" lines.
     */
    public static final String LINEFEED = "\n";
    public static final String SEPARATOR = ": ";
    /**
     * Request code that onActivityResult matches to pick out the signature capture result.
     */
    private int GET_SIGNATURE_INTENT = 1;
    private Button btnInstaFund;
    private ImageView ivCaregiverSignature;
    private PersonRecord caregiver;
    private long caregiverid;
    private Double selectedAmount;
    private String selectedVisits;
    /**
     * Path of the signature captured on this screen; null means no signature yet, and that blocks
     * redeeming.
     */
    private String signaturePath;
    private DatabaseHelper db;
    private ProgressDialog pd;
    private Context mContext;
    /**
     * Path of a stored signature found at start-up, or null.
     */
    private String caregiverSignature;
    private SSS_Utils mUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // title ID's for the custom title bar
        classResourceID = R.string.instafund_name;
        screenNameID = R.string.instafund_class;

        super.onCreate(savedInstanceState);

        // Prevent title bar from displaying.  Place after super.onCreate.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_instapay_signature);

        mContext = this;
        mUtils = new SSS_Utils(this, this);
        db = new DatabaseHelper(mContext);
        Intent lastIntent = getIntent();
        // A missing extra gives -1, which goes to the lookup like any other id; only a null record
        // stops the screen.
        caregiverid = lastIntent.getLongExtra(CG_ID, -1L);
        caregiver = db.getCaregiver(caregiverid);
        // Returns before any view is wired; the dialog closes the activity as cancelled, so the
        // rest of the setup never runs.
        if (caregiver == null) {
            showNoCaregiverAndFinish();
            return;
        }
        // The amount is 0 when the extra is absent; the visit string can be null.
        selectedAmount = lastIntent.getDoubleExtra(PAY_AMOUNT_ID,0);
        selectedVisits = lastIntent.getStringExtra(SELECTED_VISITS_ID);

        TextView statement = findViewById(R.id.tvStatement);
        statement.setText(fillInStatement(this, caregiver, selectedAmount, selectedVisits));

        //Display back arrow button and handle clicks
        ImageButton ibBack = findViewById(R.id.btnBack);
        ibBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back returns RESULT_CANCELED, so the caller knows nothing was redeemed.
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });

        // The redeem button is an included layout, so its Button is looked up inside that
        // container.
        View innerContent = findViewById(R.id.btnInstaFund);
        Button btnInstaFund = innerContent.findViewById(R.id.btnProfileButton);
        btnInstaFund.setText(R.string.btn_redeem);
        btnInstaFund.setOnClickListener(buttonListener);

        ivCaregiverSignature = findViewById(R.id.ivCaregiverSignature);
        // The image and the label share one listener, so tapping either starts a capture.
        ivCaregiverSignature.setOnClickListener(signatureListener);

        TextView signatureLabel = findViewById(R.id.tvCaregiverSignatureLabel);
        signatureLabel.setOnClickListener(signatureListener);

        // This only displays a stored signature; signaturePath is not set here, so redeeming still
        // needs a capture made on this screen.
        caregiverSignature = checkCgSignatureFile();
    }

    private String checkCgSignatureFile () {
        // Example: caregiver id 42 gives caregiver_signature_42.png in the app's internal files
        // directory.
        File file = new File(mContext.getApplicationContext().getFilesDir(), CAREGIVER_SIGNATURE_FILENAME + "_" + caregiverid + ".png");
        if (file.exists()) {
            // The file is shown and its path returned only when the image view is visible;
            // otherwise null comes back even if the file exists.
            if (ivCaregiverSignature.getVisibility() == View.VISIBLE) {
                setSignature(file.getAbsolutePath());
                return file.getAbsolutePath();
            }
        }
        return null;
    }

    /**
     * Parses a decimal long; any parse failure, including a null string, yields 0.
     */
    static private long StringToLong (String str) {
        long result = 0;
        try {
            result = Long.parseLong(str);
        } catch (Exception e) {
            //Do Nothing
        }
        return result;
    }

    /**
     * Returns the intent's string extra, or defaultvalue when that extra is absent.
     */
    private String getStringIntentWithDefault (Intent i, String key, String defaultvalue)
    {
        String result = i.getStringExtra(key);
        if (result == null) {
            result = defaultvalue;
        }
        return result;
    }

    /**
     * Builds the full statement by putting a block of visit details where the [visitinfo] marker
     * was. Example: the template "A [visitinfo] B" becomes "A | B" and splits into "A " and " B";
     * two visits then give "A ", then two five-line blocks that each end with a blank line, then "
     * B".
     */
    public static String fillInStatement(Context context, PersonRecord caregiver, double selectedAmount, String selectedVisits) {
        Resources res = context.getResources();
        String ReplacedStatement = fillInStatementNoVisits(caregiver, selectedAmount);
        String StatementParts[] = ReplacedStatement.split("\\|");   //We use the backslash character for the escape character here since "|" at the beginning of a String could cause String.split to interpret it incorrectly.
        StringBuilder visitinfo = new StringBuilder();
        // Turns the selection string into visit records through the application-wide visit data.
        // Each visit adds date, start, end, work pay and instant pay lines.
        List<FCInstaPayVisit> visits = MyApplication.getFilteredInstaPayVisits(selectedVisits);
        for (FCInstaPayVisit v : visits) {
            visitinfo.append(res.getString(R.string.ip_visit_date_title));
            visitinfo.append(SEPARATOR);
            visitinfo.append(v.visitdate);
            visitinfo.append(LINEFEED);
            visitinfo.append(res.getString(R.string.ip_start_time_title));
            visitinfo.append(SEPARATOR);
            visitinfo.append(v.visitstarttime);
            visitinfo.append(LINEFEED);
            visitinfo.append(res.getString(R.string.ip_end_time_title));
            visitinfo.append(SEPARATOR);
            visitinfo.append(v.visitendtime);
            visitinfo.append(LINEFEED);
            visitinfo.append(res.getString(R.string.ip_work_pay_title));
            // Pay amounts are appended as stored, after a literal dollar sign, with no
            // reformatting.
            visitinfo.append(SEPARATOR + "$");
            visitinfo.append(v.workpay);
            visitinfo.append(LINEFEED);
            visitinfo.append(res.getString(R.string.ip_insta_pay_title));
            visitinfo.append(SEPARATOR + "$");
            visitinfo.append(v.instapay);
            visitinfo.append(LINEFEED);
            visitinfo.append(LINEFEED);
        }
        // Only the first two parts are joined around the visit block, so any text after a second
        // "|" is dropped. With no marker there is a single part and the visits go at the end.
        if (StatementParts != null && StatementParts.length > 0) {
            ReplacedStatement = StatementParts[0] + visitinfo.toString();
            if (StatementParts.length > 1) {
                ReplacedStatement = ReplacedStatement + StatementParts[1];
            }
        }
        return ReplacedStatement;
    }
    /**
     * Fills the template placeholders with the caregiver's name, card digits, amount, current time
     * and withholding percentage. Visit details are left to fillInStatement.
     */
    public static String fillInStatementNoVisits(PersonRecord caregiver, double selectedAmount) {
        final String localeCode = Locale.getDefault().getLanguage();
        // A Spanish device language picks the Spanish template; any other language uses the
        // English one.
        String ExhibitStatement = localeCode.equals("es") ? MyApplication.instatext_es : MyApplication.instatext_en;
        String ReplacedStatement = ExhibitStatement.replace("[cgname]", caregiver.getFullName());
        ReplacedStatement = ReplacedStatement.replace("[cardlast4]", caregiver.getmInstapayCard());
        // Two decimals in the default locale, so 12.5 becomes $12.50.
        ReplacedStatement = ReplacedStatement.replace("[instapay]", String.format("$%.2f",selectedAmount));
        // Month abbreviation, day, year, then 12-hour time with an AM/PM marker, taken at the
        // moment the statement is built.
        String ts = new SimpleDateFormat("MMM dd, yyyy hh:mma").format(new Date());
        ReplacedStatement = ReplacedStatement.replace("[datetimestamp]", ts);
        //Mark where the visit details go; fillInStatement splits on this marker.
        ReplacedStatement = ReplacedStatement.replace("[visitinfo]","|");
        // A null withholding shows as 0; a stored 0.15 becomes 15.
        int withhold = 0;
        if (caregiver.getInstapayWithhold() != null)
            withhold = (int) Math.round(caregiver.getInstapayWithhold() * 100);  //Convert the stored fraction to a percentage.
        ReplacedStatement = ReplacedStatement.replace("[instawithholding]", Integer.toString(withhold));
        return ReplacedStatement;
    }

    /**
     * Shows the image at the given path, or the placeholder drawable when the path is null or the
     * file no longer exists.
     */
    private void setSignature (String currentSignature) {
        Bitmap toSave = null;
        if (currentSignature != null) {
            File f = new File(currentSignature);
            if (f.exists () ){
                toSave = BitmapFactory.decodeFile(currentSignature);
                ivCaregiverSignature.setImageBitmap(toSave);
            } else {
                ivCaregiverSignature.setImageResource(R.drawable.signature);
            }
        } else {
            ivCaregiverSignature.setImageResource(R.drawable.signature);
        }
    }
    /**
     * Redeem goes ahead only once a signature has been captured on this screen.
     */
    private View.OnClickListener buttonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (signaturePath != null) {
                runTask();
            } else {
                //Display error message
                mUtils.showMessageDlg(R.string.input_error, R.string.no_instapay_signature);
            }
        }
    };

    private View.OnClickListener signatureListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The old path is cleared first, so a cancelled capture leaves the screen unsigned.
            signaturePath = null;
            Intent captureSig = new Intent (mContext, GetSignatureActivity.class);
            // The extras tell GetSignatureActivity that this is a caregiver signature and which
            // caregiver id to save it under.
            captureSig.putExtra("patient_flag_key", false);
            captureSig.putExtra("save_with_cg_id_key", caregiverid);
            startActivityForResult(captureSig, GET_SIGNATURE_INTENT);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode ==  GET_SIGNATURE_INTENT) {
            // Reset before reading the result: anything other than RESULT_OK with data leaves no
            // signature and shows the placeholder.
            signaturePath =null;
            if ((resultCode ==  RESULT_OK) && (data != null)) {
                String path = data.getStringExtra("image_path_key");
                signaturePath = path;
            }
            setSignature(signaturePath);
        }
    }

    private void runTask() {
        // The receipt comes first because the task needs its path; a failed report ends the flow
        // before anything is sent.
        String badRedeemLocation = generateReport(signaturePath);
        if (badRedeemLocation == null) {
            mUtils.showMessageDlg(R.string.error_title, R.string.instapay_receipt_error, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    setResult(Activity.RESULT_CANCELED);
                    InstaFundSignatureActivity.this.finish();
                }
            });
        } else {
            //generate the receipt task
            //We now try to send the VisitIDs and filename of the report to the server
            if (caregiver == null) {
                // The caregiver is looked up again only when the field is null.
                caregiver = db.getCaregiver(caregiverid);
            }
            if (caregiver == null) {
                showNoCaregiverAndFinish();
                return;
            } else {
                //We can now at least try to send the request to the server with the PDF filename
                pd = new ProgressDialog(mContext, R.style.DialogTheme);
                pd.setTitle (R.string.instapay_instafund_dialog);
                // Not cancellable, so the user cannot act while the request runs; the completion
                // callback dismisses it.
                pd.setCancelable(false);
                pd.setIndeterminate(true);
                pd.show();
                //Execute in Background -- caregiver id is the last parameter.
                InstaFundTask task = new InstaFundTask(mContext);
                task.setInstaPayCompleteInterface(new InstaFundTask.InstaFundCompleteInterface() {
                    @Override
                    public void onInstaFundComplete(String error) {
                        // A null error means success. Any exception while showing the result just
                        // closes the screen.
                        try {
                            if ((pd != null) && (pd.isShowing())) {
                                pd.dismiss();
                            }
                            if (error == null) {
                                mUtils.showMessageDlg(R.string.instafund_success_title,
                                        R.string.instafund_success_msg,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                setResult(Activity.RESULT_OK);
                                                InstaFundSignatureActivity.this.finish();
                                            }
                                        });
                            } else {
                                String msg = getResources().getString(R.string.instafund_error_msg);
                                // The error text fills the format placeholder in the localized
                                // message.
                                msg = String.format(msg, error);
                                mUtils.showMessageDlg(R.string.instafund_error_title,
                                        msg,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                setResult(Activity.RESULT_CANCELED);
                                                InstaFundSignatureActivity.this.finish();
                                            }
                                        });
                            }
                        } catch (Exception ex) {
                            InstaFundSignatureActivity.this.finish();  //supress any exception and close the activity
                        }
                    }
                });
                // The first two arguments are the visit selection string and the receipt's
                // absolute path.
                task.execute(selectedVisits, badRedeemLocation, Long.toString(caregiver.getId()));
            }
        }
    }

    /**
     * The caregiver is unknown: tells so, and closes the screen as cancelled once it is read.
     */
    private void showNoCaregiverAndFinish() {
        mUtils.showMessageDlg(R.string.error_title, R.string.cannot_get_caregiver, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                setResult(Activity.RESULT_CANCELED);
                InstaFundSignatureActivity.this.finish();
            }
        });
    }

    /**
     * Fills InstaFundReportData from the screen's state and the signature path, writes the PDF and
     * returns its absolute path. Any exception is logged and gives null, which runTask treats as a
     * receipt failure.
     */
    private String generateReport(String signature) {
        //Generate InstaPay Redeem Report
        InstaFundReport ipRedeemReport = new InstaFundReport(mContext);

        InstaFundReportData redeemData = new InstaFundReportData();
        redeemData.VisitIDList = selectedVisits;
        redeemData.cardNumber = caregiver.getmInstapayCard();
        redeemData.caregiverID = caregiver.getId();
        redeemData.signatureFilePath = signature;
        redeemData.total = selectedAmount;

        try {
            ipRedeemReport.generatePdfReport(redeemData);
            return ipRedeemReport.getReportFile().getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e (TAG, "EXCEPTION generating instapay receipt " + e.getMessage());
            return null;
        }
    }
}
