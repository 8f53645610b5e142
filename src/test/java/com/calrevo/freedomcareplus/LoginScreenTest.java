package com.calrevo.freedomcareplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.calrevo.freedomcareplus.Activities.EULAActivity;
import com.calrevo.freedomcareplus.Activities.EnvironmentSelectionActivity;
import com.calrevo.freedomcareplus.Activities.LoginActivity;
import com.calrevo.freedomcareplus.Activities.PermissionActivity;
import com.calrevo.freedomcareplus.Applications.MyApplication;
import com.calrevo.freedomcareplus.server.SQLServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The login screen's first start: EULA, permission walkthrough, notification prompt, environment. */
@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest {

    private TestBackend backend;

    @Before
    public void setUp() throws Exception {
        backend = TestBackend.start();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void eulaOnFirstStartAcceptedThenPermissionsAsked() {
        LoginActivity login = TestBackend.openLogin().get();
        Intent request = TestBackend.waitForStart(EULAActivity.class);
        EULAActivity eula = Robolectric.buildActivity(EULAActivity.class, request).setup().get();
        TextView text = eula.findViewById(R.id.tvEULA);
        TestBackend.waitUntil(() -> text.getText().toString().contains("End User License Agreement"));

        Button agree = eula.findViewById(R.id.btnIAgree);
        assertFalse(agree.isEnabled());
        eula.findViewById(R.id.svEULA).scrollBy(0, 200);
        assertTrue(agree.isEnabled());
        agree.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(eula).getResultCode());
        assertTrue(MyApplication.getEULAViewed());

        shadowOf(login).receiveResult(request, Activity.RESULT_OK, null);
        assertTrue(TestBackend.nextStarted(PermissionActivity.class) != null);
        assertFalse(login.isFinishing());
    }

    @Test
    public void eulaDeclinedClosesLogin() {
        LoginActivity login = TestBackend.openLogin().get();
        Intent request = TestBackend.waitForStart(EULAActivity.class);
        EULAActivity eula = Robolectric.buildActivity(EULAActivity.class, request).setup().get();
        eula.findViewById(R.id.ibHome).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(eula).getResultCode());
        assertFalse(MyApplication.getEULAViewed());

        shadowOf(login).receiveResult(request, Activity.RESULT_CANCELED, null);
        assertTrue(login.isFinishing());
    }

    @Test
    public void permissionWalkthroughAsksEachMissingGroup() {
        MyApplication.setEULAViewed(true);
        TestBackend.openLogin();
        PermissionActivity walk = Robolectric.buildActivity(PermissionActivity.class,
                TestBackend.waitForStart(PermissionActivity.class)).setup().get();
        WebView page = walk.findViewById(R.id.wvPermissionText);
        String[] expected = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA};
        int[] pages = {R.string.permission_file_gps, R.string.permission_file_camera};
        for (int i = 0; i < expected.length; i++) {
            assertEquals(PermissionActivity.FILE_PREFIX + walk.getString(pages[i]), shadowOf(page).getLastLoadedUrl());
            walk.findViewById(R.id.btnNext).performClick();
            assertEquals(expected[i], shadowOf(walk).getLastRequestedPermission().requestedPermissions[0]);
            shadowOf((Application) TestBackend.context()).grantPermissions(expected[i]);
            walk.onRequestPermissionsResult(10, new String[]{expected[i]}, new int[]{PackageManager.PERMISSION_GRANTED});
        }
        assertTrue(walk.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(walk).getResultCode());
        assertFalse(PermissionActivity.permissionsNotSet(walk));
    }

    @Test
    public void permissionDeniedForGoodMakesLoginPointToSettings() {
        MyApplication.setEULAViewed(true);
        LoginActivity login = TestBackend.openLogin().get();
        PermissionActivity walk = Robolectric.buildActivity(PermissionActivity.class,
                TestBackend.waitForStart(PermissionActivity.class)).setup().get();
        walk.findViewById(R.id.btnNext).performClick();
        walk.onRequestPermissionsResult(10, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertFalse(MyApplication.askForPermissions());

        TestBackend.submitLogin(login, backend.caregiverCode(), backend.password());
        assertEquals(login.getString(R.string.permissions_needed_msg), TestBackend.waitForDialogMessage());
        assertNull(TestBackend.nextStarted(PermissionActivity.class));
        assertTrue(backend.server().recorded("caregiverInfo").isEmpty());
    }

    @Test
    public void notificationPromptOpensTheSettings() {
        TestBackend.acceptEulaAndGrantPermissions();
        shadowOf(TestBackend.context().getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        LoginActivity login = TestBackend.openLogin().get();
        assertEquals(Manifest.permission.POST_NOTIFICATIONS,
                shadowOf(login).getLastRequestedPermission().requestedPermissions[0]);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(login.getString(R.string.permission_notification_msg),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestBackend.idle();
        Intent settings = TestBackend.nextStarted(i -> Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS.equals(i.getAction()));
        assertEquals("package:" + login.getPackageName(), settings.getDataString());
    }

    @Test
    public void longPressOpensEnvironmentSelection() {
        TestBackend.acceptEulaAndGrantPermissions();
        LoginActivity login = TestBackend.openLogin().get();
        View root = login.findViewById(android.R.id.content);
        long longPress = ViewConfiguration.getLongPressTimeout();

        press(root, MotionEvent.ACTION_DOWN);
        press(root, MotionEvent.ACTION_UP);
        ShadowLooper.idleMainLooper(2 * longPress, TimeUnit.MILLISECONDS);
        assertNull(TestBackend.nextStarted(EnvironmentSelectionActivity.class));

        press(root, MotionEvent.ACTION_DOWN);
        ShadowLooper.idleMainLooper(longPress, TimeUnit.MILLISECONDS);
        EnvironmentSelectionActivity environments = Robolectric.buildActivity(EnvironmentSelectionActivity.class,
                TestBackend.nextStarted(EnvironmentSelectionActivity.class)).setup().get();
        press(root, MotionEvent.ACTION_UP);

        SQLServer server = SQLServer.getInstance();
        server.getConfig();
        int tokens = backend.server().recorded("getToken").size();
        assertFalse(server.isUsingDemoServer());
        environments.findViewById(R.id.devRadioButton).performClick();
        assertEquals("DEV", login.getSharedPreferences("AppPrefs", 0).getString("selectedEnvironment", null));
        assertTrue(server.isUsingDemoServer());
        server.getConfig();
        assertEquals(tokens + 1, backend.server().recorded("getToken").size());
        environments.findViewById(R.id.closeButton).performClick();
        assertTrue(environments.isFinishing());
    }

    private static void press(View view, int action) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 5, view.getHeight() - 5, 0));
    }
}
