package com.calrevo.freedomcareplus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.input.InputManager;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.view.InputEvent;
import android.view.Surface;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.test.core.app.ApplicationProvider;

import com.calrevo.freedomcareplus.Activities.LoginActivity;
import com.calrevo.freedomcareplus.Activities.RescueActivity;
import com.calrevo.freedomcareplus.Applications.MyApplication;
import com.calrevo.freedomcareplus.Rescue.RescueService;
import com.mivilin.rescuesdk.api.chat.ChatClient;
import com.mivilin.rescuesdk.api.chat.event.ChatConnectedEvent;
import com.mivilin.rescuesdk.api.chat.event.RemoteChatMessageEvent;
import com.mivilin.rescuesdk.api.deviceinfo.DeviceInfoSentEvent;
import com.mivilin.rescuesdk.api.eventbus.Subscribe;
import com.mivilin.rescuesdk.api.ext.AppScreenControlExtension;
import com.mivilin.rescuesdk.api.session.Session;
import com.mivilin.rescuesdk.api.session.event.ConnectedEvent;
import com.mivilin.rescuesdk.api.session.config.SessionConfig;
import com.mivilin.rescuesdk.api.session.SessionFactory;
import com.mivilin.rescuesdk.api.streaming.StreamingClient;
import com.mivilin.rescuesdk.api.streaming.display.event.DisplayStreamingPausedEvent;
import com.mivilin.rescuesdk.api.streaming.display.event.DisplayStreamingResumedEvent;
import com.mivilin.rescuesdk.api.streaming.display.event.DisplayStreamingStartedEvent;
import com.mivilin.rescuesdk.api.streaming.display.event.DisplayStreamingStoppedEvent;
import com.mivilin.rescuesdk.api.streaming.display.event.RemoteDisplayControlStartedEvent;
import com.mivilin.rescuesdk.api.streaming.display.event.RemoteDisplayControlStoppedEvent;
import com.mivilin.rescuesdk.internal.app.PackageNameRetrieverService;
import com.mivilin.rescuesdk.internal.app.PermissionHelperActivity;
import com.mivilin.rescuesdk.internal.session.SessionConfigInternal;
import com.mivilin.rescuesdk.internal.streaming.whiteboard.WhiteboardCanvas;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowImageReader;
import org.robolectric.shadows.ShadowInputManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowUiAutomation;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.zip.Inflater;

import standins.RescueServer;

/**
 * Screen share from Home's share screen (RescueActivity) with a PIN -> RescueService (the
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
        assertTrue(server.awaitEnd(30));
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
        assertEquals("Yes, go ahead", server.nextChatFromApp(30));

        String osInfo = server.requestDeviceInfo("osinfo", 30);
        assertNotNull(osInfo);
        assertTrue(osInfo, osInfo.contains("OS.VER@" + android.os.Build.VERSION.RELEASE));
        await(() -> events.stream().anyMatch(e -> e instanceof DeviceInfoSentEvent));

        server.endSession();
        awaitDisconnected(screen.get(), "The technician closed the session.");
        assertTrue(server.awaitEnd(30));
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
    }

    /**
     * A chat message longer than the stand-in's 5840-byte frame, then a short one, then one in the
     * short form (no flags after the length) whose text holds a colon: all arrive.
     */
    @Test
    public void chatMessagesLongerThanAFrameOrInTheShortFormArrive() throws Exception {
        connect();
        List<Object> events = new CopyOnWriteArrayList<>();
        RescueService.mySession.getEventBus().add(new Object() {
            @Subscribe public void onChat(ChatConnectedEvent e) { events.add(e); }
            @Subscribe public void onMessage(RemoteChatMessageEvent e) { events.add(e.getMessage()); }
        });
        await(() -> events.stream().anyMatch(e -> e instanceof ChatConnectedEvent));

        String longText = "a".repeat(6000);
        server.sendChat(longText);
        await(() -> events.contains(longText));
        server.sendChat("Still there?");
        await(() -> events.contains("Still there?"));
        server.sendChatProtocol("MSG:13\nMeet at 10:30");
        await(() -> events.contains("Meet at 10:30"));
        service.destroy();
        assertTrue(server.awaitEnd(30));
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

    /**
     * The technician views the screen (device screen streaming, the app's extension): a REMCTRL
     * socket, consent to capture the screen through the SDK's helper screen, then screen info and a
     * delta of what the device shows; a stroke on the system-overlay whiteboard; pause, resume and
     * stop through the StreamingClient, each seen by the app as an event.
     */
    @Test
    @Config(shadows = {DeviceScreen.class, DeviceScreenImage.class})
    public void screenStreamingWithWhiteboardPausedResumedAndStopped() throws Exception {
        connect();
        List<Object> events = new CopyOnWriteArrayList<>();
        RescueService.mySession.getEventBus().add(new Object() {
            @Subscribe public void onStarted(DisplayStreamingStartedEvent e) { events.add(e.getStreamingClient()); }
            @Subscribe public void onPaused(DisplayStreamingPausedEvent e) { events.add("paused"); }
            @Subscribe public void onResumed(DisplayStreamingResumedEvent e) { events.add("resumed"); }
            @Subscribe public void onStopped(DisplayStreamingStoppedEvent e) { events.add("stopped"); }
        });
        ShadowSettings.setCanDrawOverlays(true);
        server.requestRemoteControl("VIEW");
        grantScreenCapture();
        await(() -> !events.isEmpty());
        assertEquals("OPTIONSSUPPORTED\n\n\nCONNTYPE\nR\n\nOK\n", server.remoteControlAnswer(30));

        DeviceScreen.show(0x20, 0x40, 0xC0);
        ByteBuffer info = ByteBuffer.wrap(awaitPacket(101)).order(ByteOrder.LITTLE_ENDIAN);
        ByteBuffer delta = ByteBuffer.wrap(awaitPacket(104)).order(ByteOrder.LITTLE_ENDIAN);
        Inflater zip = new Inflater();
        zip.setInput(delta.array(), 40, delta.getInt(8));
        byte[] pixels = new byte[delta.getInt(12)];
        assertEquals(pixels.length, zip.inflate(pixels));
        // high quality: the whole screen in 24-bit B,G,R
        assertEquals(info.getInt(8) * info.getInt(12) * 3, pixels.length);
        assertEquals(info.getInt(8), delta.getInt(24));
        assertArrayEquals(new byte[] {(byte) 0xC0, 0x40, 0x20}, Arrays.copyOfRange(pixels, pixels.length - 3, pixels.length));

        server.sendSpecial(28);
        server.sendMouse(10, 10, 1);
        server.sendMouse(60, 90, 0);
        server.sendMouse(60, 90, 2);
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(WindowManager.class));
        await(() -> windows.getViews().stream().anyMatch(v -> v instanceof WhiteboardCanvas && ((WhiteboardCanvas) v).hasContent()));

        StreamingClient client = (StreamingClient) events.get(0);
        client.pause();
        await(() -> events.contains("paused"));
        awaitPacket(133);
        client.resume();
        await(() -> events.contains("resumed"));
        awaitPacket(134);
        client.stop();
        await(() -> events.contains("stopped"));
        service.destroy();
        assertTrue(server.awaitEnd(30));
    }

    /**
     * The technician asks to view the screen while the app is in the background: the consent is
     * asked through a notification, which the user opens and grants. Streaming stops, and half a
     * minute later he asks again: the new notification stays past the first one's 60 seconds and,
     * opened, starts streaming again.
     */
    @Test
    @Config(shadows = {DeviceScreen.class, DeviceScreenImage.class})
    public void aSecondScreenRequestFromTheBackgroundKeepsItsNotification() throws Exception {
        ActivityController<RescueActivity> screen = connect();
        screen.pause().stop();
        List<Object> events = new CopyOnWriteArrayList<>();
        RescueService.mySession.getEventBus().add(new Object() {
            @Subscribe public void onStarted(DisplayStreamingStartedEvent e) { events.add(e.getStreamingClient()); }
            @Subscribe public void onStopped(DisplayStreamingStoppedEvent e) { events.add("stopped"); }
        });
        ShadowSettings.setCanDrawOverlays(true);
        server.requestRemoteControl("VIEW");
        Notification first = awaitConsentNotification(null);
        grantScreenCapture(shadowOf(first.contentIntent).getSavedIntent()).pause().stop();
        await(() -> events.size() == 1);
        ((StreamingClient) events.get(0)).stop();
        await(() -> events.contains("stopped"));

        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        server.requestRemoteControl("VIEW");
        Notification second = awaitConsentNotification(first);
        ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);
        assertEquals(second, awaitConsentNotification(first));
        grantScreenCapture(shadowOf(second.contentIntent).getSavedIntent());
        await(() -> events.size() == 3);
        service.destroy();
        assertTrue(server.awaitEnd(30));
    }

    /**
     * The SDK's in-app remote control (AppScreenControlExtension) over the login screen: a key
     * the technician presses is typed into the caregiver-code field, his tap toggles "save code".
     */
    @Test
    @Config(shadows = DeviceInput.class)
    public void aRemoteKeyAndTapReachTheApp() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        System.setProperty(SessionConfigInternal.SITE_PROPERTY, server.site());
        System.setProperty(SessionConfigInternal.GATEWAY_PROPERTY, server.gateway());
        List<Object> events = new CopyOnWriteArrayList<>();
        Session[] session = new Session[1];
        SessionFactory factory = SessionFactory.newInstance();
        factory.useExtension(AppScreenControlExtension.class);
        factory.create(app, KEY, created -> {
            session[0] = created;
            created.getEventBus().add(new Object() {
                @Subscribe public void onConnected(ConnectedEvent e) { events.add(e); }
                @Subscribe public void onStarted(RemoteDisplayControlStartedEvent e) { events.add(e.getStreamingClient()); }
                @Subscribe public void onStopped(RemoteDisplayControlStoppedEvent e) { events.add("stopped"); }
            });
            created.connect(SessionConfig.createWithPinCode(PIN));
        });
        await(() -> !events.isEmpty());
        server.requestRemoteControl("RC");
        await(() -> events.size() == 2);

        EditText code = login.findViewById(R.id.edtCaregiverCode);
        code.requestFocus();
        server.sendKey(0x37);
        await(() -> "7".equals(code.getText().toString()));
        ToggleButton save = login.findViewById(R.id.tbSaveCaregiverCode);
        boolean saved = save.isChecked();
        int[] at = new int[2];
        save.getLocationOnScreen(at);
        server.sendMouse(at[0] + save.getWidth() / 2, at[1] + save.getHeight() / 2, 1);
        server.sendMouse(at[0] + save.getWidth() / 2, at[1] + save.getHeight() / 2, 2);
        await(() -> save.isChecked() != saved);

        // the laser pointer on the in-app whiteboard, a canvas over the login screen's window
        server.sendSpecial(32);
        server.sendMouse(40, 40, 0);
        ViewGroup window = (ViewGroup) login.getWindow().getDecorView();
        await(() -> window.getChildAt(window.getChildCount() - 1) instanceof WhiteboardCanvas
                && ((WhiteboardCanvas) window.getChildAt(window.getChildCount() - 1)).hasContent());

        ((StreamingClient) events.get(1)).stop();
        await(() -> events.contains("stopped"));
        session[0].disconnect();
        assertTrue(server.awaitEnd(30));
    }

    /** The SDK's helper screen asks for screen capture; the system's dialog answers it as a user's OK would. */
    private void grantScreenCapture() throws Exception {
        await(() -> {
            Intent next = shadowOf(app).peekNextStartedActivity();
            if (next != null && !PermissionHelperActivity.class.getName().equals(next.getComponent().getClassName())) {
                shadowOf(app).getNextStartedActivity();
            }
            return next != null;
        });
        grantScreenCapture(shadowOf(app).getNextStartedActivity());
    }

    /** The SDK's notification asking for consent, once it is another than the one given. */
    private Notification awaitConsentNotification(Notification other) throws InterruptedException {
        ShadowNotificationManager notifications = shadowOf(app.getSystemService(NotificationManager.class));
        String asking = app.getString(com.mivilin.rescuesdk.R.string.rescuesdk_PERMISSION_TITLE);
        Notification[] shown = new Notification[1];
        await(() -> (shown[0] = notifications.getAllNotifications().stream()
                .filter(n -> asking.equals(n.extras.getString(Notification.EXTRA_TITLE)) && n != other).findFirst().orElse(null)) != null);
        return shown[0];
    }

    /** The helper screen opened with the given intent; the system's dialog answers as a user's OK would. */
    private static ActivityController<PermissionHelperActivity> grantScreenCapture(Intent helperIntent) {
        ActivityController<PermissionHelperActivity> controller = Robolectric.buildActivity(PermissionHelperActivity.class, helperIntent).setup();
        Activity helper = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult asked = shadowOf(helper).getNextStartedActivityForResult();
        if (asked != null) { // the SDK replays a grant given before in this process without asking
            Binder token = new Binder();
            token.attachInterface(new IMediaProjection.Default() {
                @Override public boolean canProjectVideo() { return true; }
                @Override public boolean isValid() { return true; }
                @Override public int applyVirtualDisplayFlags(int flags) { return flags; }
            }, IMediaProjection.class.getName());
            Bundle extras = new Bundle();
            extras.putBinder(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, token);
            shadowOf(helper).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().putExtras(extras));
        }
        return controller;
    }

    private byte[] awaitPacket(int type) throws InterruptedException {
        byte[][] packet = new byte[1][];
        await(() -> {
            DeviceScreen.mirror();
            return (packet[0] = server.takePacket(type)) != null;
        });
        return packet[0];
    }

    /**
     * The device's screen, which Robolectric lacks: frames of one colour posted into the newest
     * image reader (the virtual display's surface), read back through its images' planes
     * ({@link DeviceScreenImage}: RGBA bytes, rows without padding).
     */
    @Implements(ImageReader.class)
    public static class DeviceScreen extends ShadowImageReader {
        private static volatile ImageReader newest;
        private static volatile byte[] rgba = new byte[4];
        @RealObject private ImageReader reader;

        @Implementation
        protected Surface nativeGetSurface() {
            newest = reader;
            return super.nativeGetSurface();
        }

        static void show(int red, int green, int blue) {
            rgba = new byte[] {(byte) red, (byte) green, (byte) blue, (byte) 0xff};
        }

        /** A frame into the newest reader's surface, as the display mirrors the screen into it. */
        static void mirror() {
            Surface surface = newest.getSurface();
            surface.unlockCanvasAndPost(surface.lockCanvas(null));
        }
    }

    /** The device's input dispatch, which Robolectric's input manager lacks: injected events reach the app's windows. */
    @Implements(InputManager.class)
    public static class DeviceInput extends ShadowInputManager {
        @Implementation
        protected boolean injectInputEvent(InputEvent event, int mode) {
            FutureTask<Boolean> dispatch = new FutureTask<>(() -> ShadowUiAutomation.injectInputEvent(event));
            new Handler(Looper.getMainLooper()).post(dispatch);
            try {
                return dispatch.get();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    @Implements(className = "android.media.ImageReader$SurfaceImage")
    public static class DeviceScreenImage extends ShadowImageReader.ShadowSurfaceImage {
        @Implementation
        protected Image.Plane[] getPlanes() {
            int width = getWidth();
            ByteBuffer pixels = ByteBuffer.allocateDirect(width * getHeight() * 4).order(ByteOrder.LITTLE_ENDIAN);
            while (pixels.hasRemaining()) {
                pixels.put(DeviceScreen.rgba);
            }
            pixels.rewind();
            return new Image.Plane[] {new Image.Plane() {
                @Override public int getRowStride() { return width * 4; }
                @Override public int getPixelStride() { return 4; }
                @Override public ByteBuffer getBuffer() { return pixels; }
            }};
        }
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
