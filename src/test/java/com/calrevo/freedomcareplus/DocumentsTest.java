package com.calrevo.freedomcareplus;

import static com.calrevo.freedomcareplus.ComposeUi.click;
import static com.calrevo.freedomcareplus.ComposeUi.isShown;
import static com.calrevo.freedomcareplus.ComposeUi.showing;
import static com.calrevo.freedomcareplus.ComposeUi.waitFor;
import static com.calrevo.freedomcareplus.ScheduleTest.open;
import static com.calrevo.freedomcareplus.ScheduleTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.LoadParams;
import android.graphics.pdf.PdfProcessor;
import android.graphics.pdf.RenderParams;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.widget.TextView;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;

import com.calrevo.freedomcareplus.Activities.HomeActivity;
import com.calrevo.freedomcareplus.Activities.PayStubsActivity;
import com.calrevo.freedomcareplus.Activities.ShowBadgePDFActivity;
import com.calrevo.freedomcareplus.Activities.ShowPayrollPDFActivity;
import com.calrevo.freedomcareplus.uiCompose.screens.homeScreen.HomeViewModel;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import standins.S3StandIn;
import standins.StandIns;

/**
 * Documents and payroll, ID badge: from Home's sheets to the documents screen listing the caregiver's folders
 * in the documents bucket of the S3 stand-in, a document opened and shared; the ID badge fetched at start, pictured in
 * My Profile's header and opened from it.
 * The screen is tall, so every Home tile is drawn.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class DocumentsTest {

    private static final String BUCKET = "fcp-documents"; // the config's "stubs"
    private static final String WEEK1 = "/timesheets/9002 Carter John | WEEKLY | 2025-01-05 - 2025-01-11.pdf";
    private static final String WEEK2 = "/timesheets/9005 Carter John | WEEKLY | 2025-01-12 - 2025-01-18.pdf";

    private TestBackend backend;
    private S3StandIn s3;
    private String code;

    @Before
    public void setUp() throws Exception {
        backend = TestBackend.start();
        StandIns.get().reset();
        s3 = StandIns.get().s3;
        code = backend.caregiverCode();
        ComposeUi.track();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void documentsOfTwoFoldersListedOpenedSharedAndRefreshed() throws Exception {
        s3.put(BUCKET, code + "/general/handbook.pdf", pdf());
        s3.put(BUCKET, code + WEEK1, pdf());
        backend.loginToHome();
        click("My Documents");
        click(text(R.string.general_timesheets_label));
        PayStubsActivity documents = open(PayStubsActivity.class);
        assertEquals("My Documents", ((TextView) documents.findViewById(R.id.payrollTitleTextView)).getText().toString());

        pickFolder("General");
        rows(1, "General");
        pickFolder("Timesheets");
        assertEquals(List.of("WEEKLY : Carter John", "01/05/2025 - 01/11/2025"), rows(1, "WEEKLY : Carter John").get(0).subList(0, 2));

        click("WEEKLY : Carter John");
        ShowPayrollPDFActivity viewer = open(ShowPayrollPDFActivity.class);
        assertTrue(((TextView) viewer.findViewById(R.id.pdfView)).getText().toString().endsWith("Page 1 of 1"));
        viewer.findViewById(R.id.ibPrint).performClick();
        Intent share = TestBackend.nextStarted(i -> Intent.ACTION_CHOOSER.equals(i.getAction()))
                .getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("application/pdf", share.getType());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class);
        assertEquals("com.calrevo.freedomcareplus.provider", stream.getAuthority());
        // what the receiving app reads (left open: closing needs java.io opened to Robolectric's descriptor interceptor)
        assertArrayEquals(s3.get(BUCKET, code + WEEK1), viewer.getContentResolver().openInputStream(stream).readAllBytes());

        s3.put(BUCKET, code + WEEK2, pdf());
        documents.findViewById(R.id.ibRefresh).performClick();
        assertEquals("01/12/2025 - 01/18/2025", rows(2, "WEEKLY : Carter John").get(0).get(1)); // newest week first
    }

    @Test
    public void payrollFoldersEmptyFolderMessageAndGoToPayroll() throws Exception {
        s3.put(BUCKET, code + "/paystubs/stub-0110.pdf", pdf());
        backend.loginToHome();
        click("My Payroll");
        click(text(R.string.payroll_drawer_label));
        PayStubsActivity payroll = open(PayStubsActivity.class);
        assertEquals("My Payroll", ((TextView) payroll.findViewById(R.id.payrollTitleTextView)).getText().toString());
        pickFolder("Pay Stubs");
        rows(1, "Paystubs");
        pickFolder("W-2");
        waitFor(() -> isShown(text(R.string.no_documents)));

        click("My Payroll");
        click(text(R.string.btn_goto_payroll));
        Intent web = TestBackend.nextStarted(i -> Intent.ACTION_VIEW.equals(i.getAction()));
        assertEquals(text(R.string.payroll_url), web.getDataString());
    }

    @Test
    public void preselectedFolderListedOnceThenTheUserPicksAnother() throws Exception {
        s3.put(BUCKET, code + "/general/handbook.pdf", pdf());
        s3.put(BUCKET, code + WEEK1, pdf());
        HomeActivity home = backend.loginToHome();
        // as the previous-weeks screen opens it after a weekly submit
        Intent intent = new Intent(home, PayStubsActivity.class).putExtra("caregiver_code", Long.parseLong(code))
                .putExtra("caregiver_id", home.getIntent().getLongExtra("caregiver_key", 0))
                .putExtra("is_from_pay_btn", false).putExtra("doc_type", "timesheets");
        Robolectric.buildActivity(PayStubsActivity.class, intent).setup();
        rows(1, "WEEKLY : Carter John");
        pickFolder("General");
        ComposeUi.frames();
        rows(1, "General");
    }

    @Test
    @Config(shadows = PdfBoxProcessor.class)
    public void badgeFetchedAtStartAndShown() throws Exception {
        s3.put(BUCKET, code + "/badges/badge.pdf", pdf());
        HomeActivity home = backend.loginToHome();
        File badge = new File(home.getExternalFilesDirs(null)[0], "badge.pdf");
        byte[] stored = s3.get(BUCKET, code + "/badges/badge.pdf");
        TestBackend.waitUntil(() -> badge.length() == stored.length);
        assertArrayEquals(stored, Files.readAllBytes(badge.toPath()));
        ComposeUi.frames(); // the start's download answer lands
        assertNull(TestBackend.nextStarted(ShowBadgePDFActivity.class));

        // My Profile's header: the picture of the badge's (letter-size, blank) page and the caregiver's name
        click("My Profile");
        LiveData<Bitmap> rendered = new ViewModelProvider(home).get(HomeViewModel.class).getBadgeBitmap();
        waitFor(() -> rendered.getValue() != null); // off the main thread
        Bitmap picture = rendered.getValue();
        assertEquals(List.of(612, 792, Color.WHITE), List.of(picture.getWidth(), picture.getHeight(), picture.getPixel(300, 400)));
        click("Maria Lopez");
        ShowBadgePDFActivity shown = open(ShowBadgePDFActivity.class);
        assertEquals("badge.pdf\nPage 1 of 1", ((TextView) shown.findViewById(R.id.pdfView)).getText().toString());

        StandIns.get().s3.clear();
        click("Maria Lopez");
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(text(R.string.badge_error), TestBackend.waitForDialogMessage());
    }

    /** Opens the folder menu, picks the folder and waits until the menu (its first entry the prompt) is gone. */
    private static void pickFolder(String folder) {
        click("Open the folder list");
        click(folder);
        waitFor(() -> !isShown("Select a folder"));
    }

    /** Waits until the list shows this many documents, the first showing this label, and returns their labels. */
    private static List<List<String>> rows(int count, String first) {
        waitFor(() -> showing("Open Item Icon").size() == count && showing("Open Item Icon").get(0).contains(first));
        return showing("Open Item Icon");
    }

    /** A real one-page PDF. */
    private static byte[] pdf() throws Exception {
        try (PDDocument doc = new PDDocument(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            doc.addPage(new PDPage());
            doc.save(out);
            return out.toByteArray();
        }
    }

    /**
     * Robolectric 4.18 has no stand-in for API 35's PdfRenderer: its PdfProcessor opens the file through libcore
     * (FileDescriptor.getOwnerId$, missing here) and renders with pdfium. PDFBox reads and renders the page instead.
     */
    @Implements(PdfProcessor.class)
    public static class PdfBoxProcessor {
        private PDDocument document;

        @Implementation
        protected void create(ParcelFileDescriptor input, LoadParams params) throws IOException {
            document = PDDocument.load(new FileInputStream(input.getFileDescriptor()));
        }

        @Implementation
        protected int getNumPages() {
            return document.getNumberOfPages();
        }

        @Implementation
        protected int getPageWidth(int page) {
            return (int) document.getPage(page).getMediaBox().getWidth();
        }

        @Implementation
        protected int getPageHeight(int page) {
            return (int) document.getPage(page).getMediaBox().getHeight();
        }

        @Implementation
        protected void retainPage(int page) {
        }

        @Implementation
        protected void releasePage(int page) {
        }

        /** Draws the page at 72 dpi, the size PdfRenderer gives its pages in pixels. */
        @Implementation
        protected void renderPage(int page, Bitmap bitmap, Rect clip, Matrix transform, RenderParams params, boolean forms)
                throws IOException {
            BufferedImage image = new PDFRenderer(document).renderImage(page);
            int w = image.getWidth();
            bitmap.setPixels(image.getRGB(0, 0, w, image.getHeight(), null, 0, w), 0, w, 0, 0, w, image.getHeight());
        }
    }
}
