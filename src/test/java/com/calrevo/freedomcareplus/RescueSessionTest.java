package com.calrevo.freedomcareplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.calrevo.freedomcareplus.Activities.RescueActivity;
import com.calrevo.freedomcareplus.Applications.MyApplication;
import com.calrevo.freedomcareplus.Rescue.RescueService;
import com.mivilin.rescuesdk.api.chat.ChatClient;
import com.mivilin.rescuesdk.api.chat.event.ChatConnectedEvent;
import com.mivilin.rescuesdk.api.chat.event.RemoteChatMessageEvent;
import com.mivilin.rescuesdk.api.deviceinfo.DeviceInfoSentEvent;
import com.mivilin.rescuesdk.api.eventbus.Subscribe;
import com.mivilin.rescuesdk.internal.app.PackageNameRetrieverService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import standins.RescueServer;

/**
 * J31/J35: screen share from Home's share screen (RescueActivity) with a PIN -> RescueService (the
 * SDK session from SessionFactory.newInstance().create(...), the lifecycle reporter initialised by
 * MyApplication) -> the remote-support stand-in, reached through the "AppPrefs" settings
 * rescueSite/rescueGateway. The key is set as login's config sets it (the backend stand-in is not
 * used here). Robolectric starts no services: the test starts and destroys RescueService when the
 * app asks to, and hands the bound services' binders.
 */
@RunWith(RobolectricTestRunner.class)
public class RescueSessionTest {

    private static final String KEY = "rescue-api-key";
    private static final String PIN = "123456";

    private Application app;
    private RescueServer server;
    private ServiceController<RescueService> service;

    @Before
    public void setUp() throws Exception {
        app = ApplicationProvider.getApplicationContext();
        server = new RescueServer(KEY, PIN);
        app.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE).edit()
                .putString("rescueSite", server.site()).putString("rescueGateway", server.gateway()).commit();
        MyApplication.resetRescueKey(KEY);
        PackageNameRetrieverService names = Robolectric.buildService(PackageNameRetrieverService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, PackageNameRetrieverService.class),
                new ComponentName(app, PackageNameRetrieverService.class), names.onBind(null));
    }

    @After
    public void tearDown() throws Exception {
        server.close();
    }

    @Test
    public void goodPinConnectsAndTheAppDisconnects() throws Exception {
        ActivityController<RescueActivity> screen = connect();
        assertEquals(Activity.RESULT_OK, shadowOf(screen.get()).getResultCode());

        // Home's share tile again: the running session shows Stop, which ends it
        setServiceRunning();
        RescueActivity again = Robolectric.buildActivity(RescueActivity.class).setup().get();
        assertEquals(View.VISIBLE, again.findViewById(R.id.btnStopSession).getVisibility());
        again.findViewById(R.id.btnStopSession).performClick();
        assertEquals(RescueService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        awaitDisconnected(again, "You ended the session.");
        assertTrue(server.awaitEnd(10));
    }

    @Test
    public void chatBothWaysAndDeviceInfoUntilTheTechnicianEnds() throws Exception {
        ActivityController<RescueActivity> screen = connect();
        List<Object> events = new CopyOnWriteArrayList<>();
        RescueService.mySession.getEventBus().add(new Object() {
            @Subscribe public void onChat(ChatConnectedEvent e) { events.add(e); }
            @Subscribe public void onMessage(RemoteChatMessageEvent e) { events.add(e.getMessage()); }
            @Subscribe public void onInfo(DeviceInfoSentEvent e) { events.add(e); }
        });
        await(() -> events.stream().anyMatch(e -> e instanceof ChatConnectedEvent));
        ChatClient chat = ((ChatConnectedEvent) events.get(0)).getChatClient();

        server.sendChat("Hello, can you see my screen? ✓");
        await(() -> events.contains("Hello, can you see my screen? ✓"));
        chat.sendMessage("Yes, go ahead");
        assertEquals("Yes, go ahead", server.nextChatFromApp(10));

        String osInfo = server.requestDeviceInfo("osinfo", 10);
        assertNotNull(osInfo);
        assertTrue(osInfo, osInfo.contains("OS.VER@" + android.os.Build.VERSION.RELEASE));
        await(() -> events.stream().anyMatch(e -> e instanceof DeviceInfoSentEvent));

        server.endSession();
        awaitDisconnected(screen.get(), "The technician closed the session.");
        assertTrue(server.awaitEnd(10));
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
    }

    @Test
    public void badPinShowsThePinDialog() throws Exception {
        ActivityController<RescueActivity> screen = start("654321");
        await(() -> ShadowDialog.getLatestDialog() != null);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(app.getString(R.string.pin_error_msg), message.getText().toString());
        assertEquals("Invalid PIN code", ((TextView) screen.get().findViewById(R.id.tvStatus)).getText().toString());
        assertEquals(View.VISIBLE, screen.get().findViewById(R.id.btnStartSession).getVisibility());
        assertTrue(screen.get().findViewById(R.id.btnStartSession).isEnabled());
    }

    /** A session started with the good PIN up to "Connected" on the screen, which then closes with RESULT_OK. */
    private ActivityController<RescueActivity> connect() throws Exception {
        ActivityController<RescueActivity> screen = start(PIN);
        TextView status = screen.get().findViewById(R.id.tvStatus);
        await(() -> screen.get().isFinishing());
        assertEquals("Connected", status.getText().toString());
        return screen;
    }

    /** The PIN typed and Start tapped; RescueService started and bound as Android would. */
    private ActivityController<RescueActivity> start(String pin) {
        ActivityController<RescueActivity> screen = Robolectric.buildActivity(RescueActivity.class).setup();
        service = Robolectric.buildService(RescueService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, RescueService.class),
                new ComponentName(app, RescueService.class), service.get().onBind(null));
        ((TextView) screen.get().findViewById(R.id.edtPIN)).setText(pin);
        screen.get().findViewById(R.id.btnStartSession).performClick();
        service.withIntent(shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        return screen;
    }

    /** The session's end on the screen: the reason in the status view, Start shown again. */
    private static void awaitDisconnected(Activity screen, String reason) throws InterruptedException {
        TextView status = screen.findViewById(R.id.tvStatus);
        await(() -> screen.findViewById(R.id.btnStartSession).getVisibility() == View.VISIBLE
                && reason.equals(status.getText().toString()));
    }

    private void setServiceRunning() {
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(app, RescueService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(Collections.singletonList(info));
    }

    /** Runs the main looper (the SDK's event buses post there) until the condition holds. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
