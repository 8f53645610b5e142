package com.calrevo.freedomcareplus;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.compose.ui.platform.AndroidUiDispatcher;
import androidx.test.core.app.ApplicationProvider;

import com.calrevo.freedomcareplus.Activities.HomeActivity;
import com.calrevo.freedomcareplus.Activities.LoginActivity;
import com.calrevo.freedomcareplus.Applications.MyApplication;
import com.calrevo.freedomcareplus.server.SQLServer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.Collection;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import kotlin.coroutines.ContinuationInterceptor;

import org.apache.pdfbox.contentstream.operator.Operator;
import org.apache.pdfbox.contentstream.operator.OperatorProcessor;
import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSNumber;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.pdfbox.text.TextPosition;

import standins.BackendServer;
import standins.StandIns;

/**
 * Test support: starts the backend stand-in (stubs/server/java/standins/BackendServer) on a free local port and
 * points the app at it through its setting, SharedPreferences "AppPrefs" string "serverUrl"; the other stand-ins
 * (S3, Cognito, Rekognition, TrueFace, SMTP: standins.StandIns) are started and pointed at too. Helpers open the
 * login screen, log in through it and wait for the app's background work.
 */
public final class TestBackend {

    private static final long WAIT_MS = 15000;

    private final BackendServer server;

    private TestBackend(BackendServer server) {
        this.server = server;
    }

    /** Starts the stand-in with its seed data and points the app at it (the old token is dropped). */
    public static TestBackend start() throws IOException {
        BackendServer server = new BackendServer(MyApplication.getSK());
        context().getSharedPreferences("AppPrefs", Context.MODE_PRIVATE).edit()
                .putString("serverUrl", server.url()).putString("w4SubmitUrl", server.url() + "w4submit").commit();
        SQLServer.setToken();
        server.putConfig("Tfurl", StandIns.get().pointApp(context()).trueFace.url());
        // FileProvider keeps the folders of the first app it served for good; each test's app has its own
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        return new TestBackend(server);
    }

    public void stop() {
        server.stop();
    }

    /** The stand-in's base address, "http://127.0.0.1:<port>/". */
    public String url() {
        return server.url();
    }

    /** The stand-in itself: what it recorded (recorded(path)), its visits, its config (putConfig). */
    public BackendServer server() {
        return server;
    }

    /** Caregiver code of the seed caregiver who can log in (has patients, visits, duty codes, messages). */
    public String caregiverCode() {
        return server.firstCaregiver().get("caregivercode").getAsString();
    }

    /** That caregiver's password: the birth year. */
    public String password() {
        return server.firstCaregiver().get("dob").getAsString().substring(0, 4);
    }

    /** EULA accepted and location + camera granted, so the login screen opens on its form. */
    public static void acceptEulaAndGrantPermissions() {
        MyApplication.setEULAViewed(true);
        shadowOf((Application) context()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA);
    }

    /** Opens the launcher activity, LoginActivity, as the launcher intent starts it. */
    public static ActivityController<LoginActivity> openLogin() {
        Intent launch = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class, launch).setup();
        idle();
        return controller;
    }

    /** Types the code and password and presses Login. */
    public static void submitLogin(LoginActivity login, String code, String password) {
        ((EditText) login.findViewById(R.id.edtCaregiverCode)).setText(code);
        ((EditText) login.findViewById(R.id.edtPassword)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        idle();
    }

    /** From a first start (EULA accepted, permissions granted): opens the login screen and logs the seed caregiver in. */
    public HomeActivity loginToHome() {
        acceptEulaAndGrantPermissions();
        return loginToHome(openLogin().get());
    }

    /** Logs the seed caregiver in on this login screen, waits until it starts HomeActivity and opens that. */
    public HomeActivity loginToHome(LoginActivity login) {
        return loginToHome(login, caregiverCode(), password());
    }

    /** Logs this caregiver in on this login screen, waits until it starts HomeActivity and opens that. */
    public HomeActivity loginToHome(LoginActivity login, String code, String password) {
        submitLogin(login, code, password);
        Intent home = waitForStart(HomeActivity.class);
        // Home's top bar pulses forever: draw frames only as the clock moves, one a second, so idling ends
        unstickComposeFrames();
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofSeconds(1));
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        idle();
        return activity;
    }

    /**
     * Compose's main-thread dispatcher lives as long as the test thread: the frame and the run it asked for when an
     * earlier test ended (Home always wants one) were dropped with that test's queue, and it would wait for them forever.
     */
    private static void unstickComposeFrames() {
        Object dispatcher = AndroidUiDispatcher.Companion.getMain().get(ContinuationInterceptor.Key);
        ReflectionHelpers.setField(dispatcher, "scheduledFrameDispatch", false);
        ReflectionHelpers.setField(dispatcher, "scheduledTrampolineDispatch", false);
        ((List<?>) ReflectionHelpers.getField(dispatcher, "toRunOnFrame")).clear();
        ((Collection<?>) ReflectionHelpers.getField(dispatcher, "toRunTrampolined")).clear();
    }

    /** Waits until the app starts the given screen (passing over other intents, e.g. permission requests). */
    public static Intent waitForStart(Class<?> screen) {
        Intent[] found = new Intent[1];
        waitUntil(() -> (found[0] = nextStarted(screen)) != null);
        return found[0];
    }

    /** Takes the intents the app started so far and returns the first for the given screen, or null. */
    public static Intent nextStarted(Class<?> screen) {
        return nextStarted(i -> i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName()));
    }

    /** Takes the intents the app started so far and returns the first that is wanted, or null. */
    public static Intent nextStarted(Predicate<Intent> wanted) {
        Intent next;
        do {
            next = shadowOf((Application) context()).getNextStartedActivity();
        } while (next != null && !wanted.test(next));
        return next;
    }

    /** Idles the main looper (background tasks post their results there) until done is true. */
    public static void waitUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + WAIT_MS;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the app");
            }
            idle();
            if (ShadowChoreographer.isPaused()) {
                // Home's frames wait for the clock: a layout pending until the next frame holds back the looper's messages
                ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for an answer (the progress dialog gone, a message dialog shown), closes it and returns its message. */
    public static String waitForDialogMessage() {
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(android.R.id.message) instanceof TextView
                && !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog));
        Dialog dialog = ShadowDialog.getLatestDialog();
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        dialog.dismiss();
        idle();
        return message;
    }

    /** Reads a PDF back: every rectangle drawn (table cells, borders) inside its page, no two pieces of text over each other. */
    public static void assertLaidOut(File pdf) throws IOException {
        List<TextPosition> glyphs = new ArrayList<>();
        Map<Rectangle2D, String> pieces = new IdentityHashMap<>();
        PDFTextStripper reader = new PDFTextStripper() {
            {
                addOperator(new OperatorProcessor() {
                    @Override
                    public void process(Operator operator, List<COSBase> box) {
                        PDRectangle page = getCurrentPage().getMediaBox();
                        Rectangle2D cell = new Rectangle2D.Float(((COSNumber) box.get(0)).floatValue(), ((COSNumber) box.get(1)).floatValue(),
                                ((COSNumber) box.get(2)).floatValue(), ((COSNumber) box.get(3)).floatValue());
                        assertTrue(pdf.getName() + " page " + getCurrentPageNo() + ": cell past the page " + cell,
                                new Rectangle2D.Float(0, 0, page.getWidth(), page.getHeight()).contains(cell));
                    }

                    @Override
                    public String getName() {
                        return "re";
                    }
                });
            }

            @Override
            protected void showText(byte[] text) throws IOException {
                glyphs.clear();
                super.showText(text);
                if (!glyphs.isEmpty()) {
                    TextPosition first = glyphs.get(0), last = glyphs.get(glyphs.size() - 1);
                    pieces.put(new Rectangle2D.Float(first.getXDirAdj(), first.getYDirAdj() - first.getHeightDir(),
                            last.getXDirAdj() + last.getWidthDirAdj() - first.getXDirAdj(), first.getHeightDir()),
                            glyphs.stream().map(TextPosition::getUnicode).collect(Collectors.joining()));
                }
            }

            @Override
            protected void processTextPosition(TextPosition glyph) {
                glyphs.add(glyph);
            }

            @Override
            protected void endPage(PDPage page) {
                // pieces side by side (a label and its value) may touch: over each other is more than a point each way
                pieces.forEach((a, text) -> pieces.forEach((b, other) -> {
                    Rectangle2D both = a.createIntersection(b);
                    assertTrue(pdf.getName() + " page " + getCurrentPageNo() + ": \"" + text + "\" over \"" + other + "\"",
                            a == b || both.getWidth() <= 1 || both.getHeight() <= 1);
                }));
                pieces.clear();
            }
        };
        try (PDDocument doc = PDDocument.load(pdf)) {
            reader.getText(doc);
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static Context context() {
        return ApplicationProvider.getApplicationContext();
    }
}
