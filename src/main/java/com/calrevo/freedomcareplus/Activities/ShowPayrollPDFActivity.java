/*
 * Displays a PDF from the PDF_FILE_PATH extra and lets the user share the file with another app.
 * The IS_FROM_PAY_BTN flag, together with the office id from MyApplication, picks the header
 * title. The home button closes the screen with RESULT_CANCELED. The print button shares the same
 * file through a FileProvider content URI.
 */
package com.calrevo.freedomcareplus.Activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.calrevo.freedomcareplus.Applications.MyApplication;
import com.calrevo.freedomcareplus.R;
import com.calrevo.freedomcareplus.utils.AutoResizeTextView;
import com.calrevo.freedomcareplus.utils.SSS_Utils;
import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.util.FitPolicy;

import java.io.File;

public class ShowPayrollPDFActivity extends CommonActivity {

    private PDFView pdfView;
    private SSS_Utils mUtils;
    private Context mContext;
    /**
     * Read from the IS_FROM_PAY_BTN extra, defaulting to false; it only affects the header title.
     */
    private Boolean isFromPayBtn;

    public static final String PDF_FILE_PATH = "pdf_file_path";
    public static final String IS_FROM_PAY_BTN = "is_from_pay_btn";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        classResourceID = R.string.payroll_pdf_class;
        screenNameID = R.string.payroll_pdf_name;

        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_show_payroll_pdf);


        mUtils = new SSS_Utils(this, this);
        mContext = this;

        Intent intent = getIntent();

        String pdfPath = intent.getStringExtra(PDF_FILE_PATH);
        isFromPayBtn = intent.getBooleanExtra(IS_FROM_PAY_BTN, false);

        Uri uriPath = Uri.parse("file://" + pdfPath);

        pdfView = findViewById(R.id.pdfView);
        pdfView.fromUri(uriPath)
                .defaultPage(0)
                .pageFitPolicy(FitPolicy.WIDTH)
                .scrollHandle(null)
                .enableAntialiasing(true) // improve rendering a little bit on low-res screens
                .spacing(0)
                .load();

        AutoResizeTextView payrollInfoAutoResizeTextView = findViewById(R.id.payrollInfoAutoResizeTextView);
        // Screens opened from the pay button get a payment or payroll title, chosen by office. Any
        // other caller gets the documents title.
        if (isFromPayBtn){
            // these offices show a payment title instead of a payroll title
            if(MyApplication.getOfficeID().equals("11683")     ||
                    MyApplication.getOfficeID().equals("11881") ||
                    MyApplication.getOfficeID().equals("12937")     ){
                // The office id is compared as a string against the listed values; any other id
                // gets the payroll title.
                payrollInfoAutoResizeTextView.setText(R.string.payment_info_title);
            }else{
                payrollInfoAutoResizeTextView.setText(R.string.payroll_info_title);
            }
        } else {
            payrollInfoAutoResizeTextView.setText(R.string.action_my_documents);
        }
        final ImageButton ibHome = findViewById(R.id.ibHome);
        ibHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();

            }
        });

        ImageButton ibPrint = findViewById(R.id.ibPrint);
        // The button shares the file instead of printing it. A null path does nothing, and a path
        // with no file behind it shows a short toast.
        ibPrint.setOnClickListener(v -> {
            if (pdfPath != null) {
                File file = new File(pdfPath);
                if (file.exists()) {
                    // The authority must match a FileProvider declared for this package as package
                    // name plus ".provider", or getUriForFile throws.
                    Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".provider", file);
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("application/pdf");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    // Gives the receiving app temporary read access to the content URI, without
                    // which it cannot open the PDF.
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(Intent.createChooser(shareIntent, "Share File"));
                } else {
                    Toast.makeText(this, "File not found", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }
}
