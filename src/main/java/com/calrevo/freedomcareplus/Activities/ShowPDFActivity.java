/*
 * Displays a PDF from the file path in the PDF_FILE_PATH extra and lets the user accept or reject
 * it. Submit returns RESULT_OK and Cancel returns RESULT_CANCELED, leaving any further action to
 * the caller. The DAILY_PDF flag switches both the title and the next-steps message, which opens
 * in a dialog as soon as the screen starts.
 */
package com.calrevo.freedomcareplus.Activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.calrevo.freedomcareplus.R;
import com.calrevo.freedomcareplus.utils.SSS_Utils;
import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.util.FitPolicy;

public class ShowPDFActivity extends CommonActivity {

    private PDFView pdfView;
    private Button btnSubmit;
    private Button btnCancel;

    public static final String PDF_FILE_PATH = "pdf_file_path";
    public static final String DAILY_PDF = "daily_pdf";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        classResourceID = R.string.ts_pdf_class;
        screenNameID = R.string.ts_pdf_name;

        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_show_pdf);


        Intent intent = getIntent();

        String pdfPath = intent.getStringExtra(PDF_FILE_PATH);
        Uri uriPath = Uri.parse("file://" + pdfPath);

        boolean isDaily = false;
        isDaily = intent.getBooleanExtra(DAILY_PDF, false);
        // The layout's title is replaced only for daily reports, and only if the title view exists
        // in the layout.
        if(isDaily) {
            TextView title = (TextView)findViewById(R.id.tvTitle);
            if(title != null) {
                title.setText(R.string.daily_notes_report_title);
            }
        }

        pdfView = (PDFView) findViewById(R.id.pdfView);
        pdfView.fromUri(uriPath)
                .defaultPage(0)
                .pageFitPolicy(FitPolicy.WIDTH)
                .scrollHandle(null)
                .enableAntialiasing(true) // improve rendering a little bit on low-res screens
                .spacing(0)
                .load();

        btnCancel = (Button)findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        btnSubmit = (Button)findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });

        // Display information to user
        SSS_Utils utils = new SSS_Utils(this, this);
        // The same flag picks which next-steps text is shown.
        if(isDaily) {
            utils.showMessageDlg(R.string.next_steps_title, R.string.next_steps_daily_msg);
        } else {
            utils.showMessageDlg(R.string.next_steps_title, R.string.next_steps_msg);
        }

    }

}
