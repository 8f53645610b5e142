package com.calrevo.freedomcareplus;

import static com.calrevo.freedomcareplus.ScheduleTest.back;
import static com.calrevo.freedomcareplus.ScheduleTest.open;
import static com.calrevo.freedomcareplus.ScheduleTest.settle;
import static com.calrevo.freedomcareplus.ScheduleTest.text;
import static com.calrevo.freedomcareplus.TestBackend.waitForStart;
import static com.calrevo.freedomcareplus.TestBackend.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.calrevo.freedomcareplus.Activities.HomeActivity;
import com.calrevo.freedomcareplus.Activities.InstaFundSignatureActivity;
import com.calrevo.freedomcareplus.Activities.InstaPayActivity;
import com.calrevo.freedomcareplus.Applications.MyApplication;
import com.calrevo.freedomcareplus.uiCompose.screens.homeScreen.HomeViewModel;
import com.google.android.material.tabs.TabLayout;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import standins.StandIns;

/** InstaPay from Home's payroll sheet: the wallet, redeeming visits through InstaFund, the history. */
@RunWith(RobolectricTestRunner.class)
public class InstaPayTest {

    private TestBackend backend;

    @Before
    public void setUp() throws Exception {
        backend = TestBackend.start();
        StandIns.get().reset();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void redeemOfEligibleVisitsFundsThemOnTheServer() throws Exception {
        InstaPayActivity instaPay = openInstaPay(ScheduleTest.login(backend));
        RecyclerView visits = rows(instaPay, R.id.lvVisits, 4);
        assertEquals("$266.40", shown(instaPay, R.id.tvTotalAvailable));
        visits.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tbRedeem).performClick();
        rows(instaPay, R.id.lvVisits, 4).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tbRedeem).performClick();
        assertEquals("$133.20", shown(instaPay, R.id.tvSelectedAmount));

        InstaFundSignatureActivity signature = redeem(instaPay);
        assertTrue(shown(signature, R.id.tvStatement).startsWith(
                "I, Maria Lopez, request an advance of $133.20 to my card ending in 4321 on "));
        assertTrue(shown(signature, R.id.tvStatement).contains("\nWork pay: $"));
        press(signature);
        assertEquals(text(R.string.no_instapay_signature), answer());
        ScheduleTest.sign(signature, R.id.ivCaregiverSignature);
        assertTrue(new File(signature.getFilesDir(), "caregiver_signature_5001.png").isFile());
        press(signature);
        assertEquals(text(R.string.instafund_success_msg), answer());

        assertEquals("9001,9002", backend.server().recorded("instaFund").get(0).get("visits").getAsString());
        assertEquals(1, backend.server().visit(9002).get("paid").getAsInt());
        assertEquals(0, backend.server().visit(9003).get("paid").getAsInt());
        assertEquals(2, (int) MyApplication.instaPayTotals.totalinstavisits);
        List<String> receipts = StandIns.get().s3.keys("fcp-instapay");
        assertTrue(receipts.get(0).startsWith("instareceipt_CG5001__"));
        try (PDDocument receipt = PDDocument.load(StandIns.get().s3.get("fcp-instapay", receipts.get(0)))) {
            assertTrue(new PDFTextStripper().getText(receipt).contains("$133.20"));
        }

        // back on the wallet: the History tab lists the two visits funded
        back(instaPay, signature);
        assertEquals(1, ((ViewPager2) instaPay.findViewById(R.id.vp2Pager)).getCurrentItem());
        assertEquals(List.of("999", "999"), statuses(rows(instaPay, R.id.lvHistory, 2)));
    }

    @Test
    public void redeemRefusedForAVisitFundedMeanwhile() throws Exception {
        InstaPayActivity instaPay = openInstaPay(ScheduleTest.login(backend));
        rows(instaPay, R.id.lvVisits, 4).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tbRedeem).performClick();
        backend.server().putVisit(9001, "paid", 1);
        InstaFundSignatureActivity signature = redeem(instaPay);
        ScheduleTest.sign(signature, R.id.ivCaregiverSignature);
        press(signature);
        assertEquals(signature.getString(R.string.instafund_error_msg, "(101) Visit 9001 was already funded"), answer());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(signature).getResultCode());
        assertTrue(StandIns.get().s3.keys("fcp-instapay").isEmpty());
        // the wallet the refusal brought leaves three visits to redeem
        back(instaPay, signature);
        rows(instaPay, R.id.lvVisits, 3);
    }

    @Test
    public void historyTabListsTheFundedVisitsFetchedAgain() {
        backend.server().putVisit(9001, "paid", 1);
        HomeActivity home = ScheduleTest.login(backend);
        // funded meanwhile, while the app's process was gone: the wallet is fetched again
        backend.server().putVisit(9002, "paid", 1);
        MyApplication.instaPayTotals = null;
        MyApplication.instaPayVisits = null;
        InstaPayActivity instaPay = Robolectric.buildActivity(InstaPayActivity.class, request(home)).setup().get();
        waitUntil(() -> MyApplication.instaPayTotals != null);
        rows(instaPay, R.id.lvVisits, 2);
        ((TabLayout) instaPay.findViewById(R.id.tlTabs)).getTabAt(1).select();
        settle();
        assertEquals(List.of("999", "999"), statuses(rows(instaPay, R.id.lvHistory, 2)));
    }

    @Test
    public void walletShownAgainWhenTheScreenIsRecreated() {
        HomeActivity home = ScheduleTest.login(backend);
        ActivityController<InstaPayActivity> wallet = Robolectric.buildActivity(InstaPayActivity.class, request(home)).setup();
        rows(wallet.get(), R.id.lvVisits, 4);
        // turned: the screen saved and gone, a new one built from its state brings the redeem page back
        // (ActivityController.recreate() would wait for a frame the paused Choreographer never draws)
        Bundle state = new Bundle();
        wallet.saveInstanceState(state).pause().stop().destroy();
        InstaPayActivity turned = Robolectric.buildActivity(InstaPayActivity.class, wallet.getIntent()).setup(state).get();
        settle();
        rows(turned, R.id.lvVisits, 4);
        assertEquals("$266.40", shown(turned, R.id.tvTotalAvailable));
    }

    @Test
    public void walletClosedWhileItsTotalsAreFetchedLeavesNoDialogAndBuildsNoTabs() {
        HomeActivity home = ScheduleTest.login(backend);
        Intent request = request(home);
        MyApplication.instaPayTotals = null;
        List<Runnable> fetches = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(fetches::add);
        ActivityController<InstaPayActivity> wallet = Robolectric.buildActivity(InstaPayActivity.class, request).setup();
        Dialog fetching = ShadowDialog.getLatestDialog();
        assertTrue(fetching.isShowing());
        wallet.pause().stop().destroy();
        assertFalse(fetching.isShowing());
        fetches.forEach(Runnable::run);
        settle();
        assertNull(((ViewPager2) wallet.get().findViewById(R.id.vp2Pager)).getAdapter());
    }

    // ---- steps

    private static InstaPayActivity openInstaPay(HomeActivity home) {
        return open(InstaPayActivity.class, request(home));
    }

    /** Home's payroll sheet, row InstaPay: the request it starts. */
    private static Intent request(HomeActivity home) {
        new ViewModelProvider(home).get(HomeViewModel.class).getPayrollListener().invoke(1);
        settle();
        return waitForStart(InstaPayActivity.class);
    }

    /** Redeem on the wallet: the signature screen it starts. */
    private static InstaFundSignatureActivity redeem(InstaPayActivity instaPay) {
        instaPay.findViewById(R.id.btnRedeem).findViewById(R.id.btnProfileButton).performClick();
        settle();
        return open(InstaFundSignatureActivity.class);
    }

    private static void press(InstaFundSignatureActivity signature) {
        signature.findViewById(R.id.btnInstaFund).findViewById(R.id.btnProfileButton).performClick();
        settle();
    }

    /** Waits for a message dialog, presses its button and returns its message. */
    private static String answer() {
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(android.R.id.message) instanceof TextView
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        Dialog dialog = ShadowDialog.getLatestDialog();
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        dialog.findViewById(android.R.id.button1).performClick();
        settle();
        return message;
    }

    /** The list on the page shown, once it holds the rows, laid out on a phone's screen. */
    private static RecyclerView rows(Activity screen, int listId, int count) {
        waitUntil(() -> {
            RecyclerView list = screen.findViewById(listId);
            return list != null && list.isShown() && list.getAdapter() != null && list.getAdapter().getItemCount() == count;
        });
        RecyclerView list = screen.findViewById(listId);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    /** The status codes of the history rows ("Status  999  Funded ..."). */
    private static List<String> statuses(RecyclerView history) {
        List<String> codes = new ArrayList<>();
        for (int i = 0; i < history.getAdapter().getItemCount(); i++) {
            TextView status = history.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tvStatus);
            codes.add(status.getText().toString().split("  ")[1]);
        }
        return codes;
    }

    private static String shown(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
