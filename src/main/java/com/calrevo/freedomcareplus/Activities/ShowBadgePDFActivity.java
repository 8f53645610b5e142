/*
 * Displays a PDF from a file path passed in the PDF_FILE_PATH extra, in a viewer sized larger than
 * the screen. onCreate converts the screen size to dp, scales it by 1.65 and converts it back to
 * pixels for the PDFView's layout params. It then loads the file with each page fitted to the view
 * height. The home button closes the screen with RESULT_CANCELED.
 */
package com.calrevo.freedomcareplus.Activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;

import com.calrevo.freedomcareplus.R;
import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnRenderListener;
import com.github.barteksc.pdfviewer.util.FitPolicy;

public class ShowBadgePDFActivity extends CommonActivity {

    private PDFView pdfView;

    /**
     * Scaled screen size in dp, set in onCreate.
     */
    public float screenWidthDp;
    public float screenHeightDp;

    public static final String PDF_FILE_PATH = "pdf_file_path";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        classResourceID = R.string.ts_badge_pdf_class;
        screenNameID = R.string.ts_badge_pdf_name;

        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_show_badge_pdf);

        DisplayMetrics metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Pixels divided by density gives dp, which is then scaled by 1.65. For example, 1080 px
        // at density 3 is 360 dp, which becomes 594 dp.
        screenWidthDp = ((metrics.widthPixels) / metrics.density) * 1.65f;
        screenHeightDp = ((metrics.heightPixels) / metrics.density) * 1.65f;

        Intent intent = getIntent();

        String pdfPath = intent.getStringExtra(PDF_FILE_PATH);
        Uri uriPath = Uri.parse("file://" + pdfPath);

        ViewGroup.LayoutParams params;

        pdfView = (PDFView) findViewById(R.id.pdfView);
        params = pdfView.getLayoutParams();
        // Converts the scaled dp back to pixels. In the example above, 594 dp at density 3 is 1782
        // px, which is 1.65 times the real screen width.
        params.width = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                screenWidthDp,
                getResources().getDisplayMetrics()
        );
        params.height = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                screenHeightDp,
                getResources().getDisplayMetrics()
        );
        pdfView.setLayoutParams(params);
        pdfView.fromUri(uriPath)
                .defaultPage(0)
                .pageFitPolicy(FitPolicy.HEIGHT)
                .fitEachPage(true)
                .scrollHandle(null)
                .enableAntialiasing(true) // improve rendering a little bit on low-res screens
                .spacing(0)
                .onRender(listener)
                .load();


        final ImageButton ibHome = (ImageButton)findViewById(R.id.ibHome);
        ibHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

    }

    /**
     * Passed to onRender; it does nothing when the first render finishes.
     */
    private OnRenderListener listener = new OnRenderListener() {
        @Override
        public void onInitiallyRendered(int nbPages) {
        }
    };


}
