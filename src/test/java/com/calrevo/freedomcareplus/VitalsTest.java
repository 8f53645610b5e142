package com.calrevo.freedomcareplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.Image;
import android.os.BatteryManager;
import android.os.Looper;
import android.util.Range;
import android.util.Size;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import ai.velteren.hrv.HealthMonitorManager;
import ai.velteren.hrv.api.HealthMonitorSession;
import ai.velteren.hrv.api.LicenseData;
import ai.velteren.hrv.api.v4.alerts.ErrorData;
import ai.velteren.hrv.api.v4.alerts.WarningData;
import ai.velteren.hrv.api.v4.listeners.AlertsListener;
import ai.velteren.hrv.api.v4.listeners.VitalSignsListener;
import ai.velteren.hrv.api.v4.vitals.VitalSign;
import ai.velteren.hrv.api.v4.vitals.VitalSignsResults;
import ai.velteren.hrv.camera.CapturedImageData;
import ai.velteren.hrv.camera.api.Camera;
import ai.velteren.hrv.camera.api.CameraOrientation;

import com.calrevo.freedomcareplus.Activities.VitalsActivity;
import com.calrevo.freedomcareplus.Applications.MyApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import standins.LicenseServer;

/** The vital-signs SDK asks the licence stand-in, is refused, and never measures. */
@RunWith(RobolectricTestRunner.class)
public class VitalsTest {

    private static final String KEY = "KEY-NOT-HELD";

    private final Application app = ApplicationProvider.getApplicationContext();
    private LicenseServer server;
    private SSLSocketFactory defaultFactory;

    @Before
    public void startLicenseServer() throws Exception {
        server = new LicenseServer();
        System.setProperty("hrv.license.server", server.url());
        defaultFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory(server.clientSocketFactory());
        // The device: a back camera with a flash and a fixed 30 fps range, and a charged battery.
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics shadow = Shadow.extract(characteristics);
        shadow.set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        shadow.set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        shadow.set(CameraCharacteristics.SENSOR_ORIENTATION, 90);
        shadow.set(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES,
                new Range[]{new Range<>(15, 30), new Range<>(30, 30)});
        shadow.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP,
                StreamConfigurationMapBuilder.newBuilder().addOutputSize(new Size(640, 480)).build());
        shadowOf(app.getSystemService(CameraManager.class)).addCamera("0", characteristics);
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
    }

    @After
    public void stopLicenseServer() {
        HttpsURLConnection.setDefaultSSLSocketFactory(defaultFactory);
        System.clearProperty("hrv.license.server");
        server.close();
    }

    @Test
    public void managerReportsRefusalWithServerCode() {
        List<Integer> errors = new CopyOnWriteArrayList<>();
        boolean[] ready = {false};
        new HealthMonitorManager(app, new LicenseData(KEY), new HealthMonitorManager.HealthMonitorManagerListener() {
            @Override public void onHealthManagerReady() { ready[0] = true; }
            @Override public void onHealthManagerError(int code, int details) { errors.add(code); errors.add(details); }
            @Override public void onSessionStateChange(HealthMonitorSession s, HealthMonitorSession.SessionState st) { }
        });
        waitFor(() -> !errors.isEmpty());

        assertEquals(List.of(HealthMonitorManager.INVALID_LICENSE, 2007), errors);
        assertFalse(ready[0]);
        List<String> requests = server.requests();
        assertEquals(1, requests.size());
        assertTrue(requests.get(0), requests.get(0).startsWith("POST /activations {") && requests.get(0).contains(KEY));
    }

    /** A manager once the licence stand-in has refused its key. */
    private HealthMonitorManager refusedManager() {
        List<Integer> managerErrors = new CopyOnWriteArrayList<>();
        HealthMonitorManager manager = new HealthMonitorManager(app, new LicenseData(KEY),
                new HealthMonitorManager.HealthMonitorManagerListener() {
                    @Override public void onHealthManagerReady() { }
                    @Override public void onHealthManagerError(int code, int details) { managerErrors.add(details); }
                    @Override public void onSessionStateChange(HealthMonitorSession s, HealthMonitorSession.SessionState st) { }
                });
        waitFor(() -> !managerErrors.isEmpty());
        return manager;
    }

    @Test
    public void sessionStartIsRefusedWithoutLicence() {
        HealthMonitorManager manager = refusedManager();

        List<HealthMonitorSession.SessionState> states = new CopyOnWriteArrayList<>();
        List<Integer> alerts = new CopyOnWriteArrayList<>();
        HealthMonitorSession session = manager.createFingerSessionBuilder(app, 60)
                .withAlertsListener(new AlertsListener() {
                    @Override public void onWarning(WarningData warning) { }
                    @Override public void onError(ErrorData error) { alerts.add(error.getCode()); }
                })
                .withSessionStateListener((s, state) -> states.add(state))
                .withImageListener(image -> { })
                .withVitalSignsListener(new VitalSignsListener() {
                    @Override public void onVitalSign(VitalSign vitalSign) { }
                    @Override public void onFinalResults(VitalSignsResults results) { }
                })
                .build();
        try {
            waitFor(() -> session.getState() == HealthMonitorSession.SessionState.ACTIVE);
            session.start();
            // The camera delivers the first frame after the start; it starts the core.
            ((Camera.HealthMonitorCameraListener) session).onImageAvailable(new RedFrame(),
                    new CapturedImageData(0.0, CameraOrientation.TOP_BOTTOM, new Size(4, 4), null));
            waitFor(() -> alerts.contains(3006));

            assertEquals(HealthMonitorSession.SessionState.ACTIVE, session.getState());
            assertTrue(states.contains(HealthMonitorSession.SessionState.STARTING));
            assertFalse(states.contains(HealthMonitorSession.SessionState.MEASURING));
        } finally {
            session.terminate();
        }
    }

    /** stop() right after start(), before the camera's first frame: the session stays stopped. */
    @Test
    public void sessionStoppedWhileStartingStaysStoppedAtTheNextFrame() {
        HealthMonitorManager manager = refusedManager();

        List<Integer> alerts = new CopyOnWriteArrayList<>();
        HealthMonitorSession session = manager.createFingerSessionBuilder(app, 60)
                .withAlertsListener(new AlertsListener() {
                    @Override public void onWarning(WarningData warning) { }
                    @Override public void onError(ErrorData error) { alerts.add(error.getCode()); }
                })
                .build();
        try {
            waitFor(() -> session.getState() == HealthMonitorSession.SessionState.ACTIVE);
            session.start();
            session.stop();
            // The camera's first frame after the start comes after the stop: it must not start the core,
            // whose licence refusal (3006) would then arrive within moments.
            ((Camera.HealthMonitorCameraListener) session).onImageAvailable(new RedFrame(),
                    new CapturedImageData(0.0, CameraOrientation.TOP_BOTTOM, new Size(4, 4), null));
            long end = System.currentTimeMillis() + 2000;
            waitFor(() -> alerts.contains(3006) || System.currentTimeMillis() > end);

            assertFalse("the stopped session started the core: alerts " + alerts, alerts.contains(3006));
        } finally {
            session.terminate();
        }
    }

    @Test
    public void vitalsScreenEndsAtLicenceRefusalDialog() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        String previousKey = MyApplication.velteren_key;
        MyApplication.velteren_key = KEY;
        Intent intent = new Intent(app, VitalsActivity.class)
                .putExtra(VitalsActivity.CAREGIVER_ID, 7L).putExtra(VitalsActivity.PATIENT_ID, 9L);
        ActivityController<VitalsActivity> controller = Robolectric.buildActivity(VitalsActivity.class, intent).setup();
        try {
            waitFor(() -> ShadowDialog.getLatestDialog() != null);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            TextView message = dialog.findViewById(android.R.id.message);
            assertEquals(app.getString(R.string.error_with_code, HealthMonitorManager.INVALID_LICENSE, 2007),
                    message.getText().toString());
            assertEquals(1, server.requests().size());
        } finally {
            controller.pause().stop().destroy();
            MyApplication.velteren_key = previousKey;
        }
    }

    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** A 4x4 YUV_420_888 frame of a red finger on the lit lens. */
    private static final class RedFrame extends Image {
        private final Plane[] planes = {plane(82, 4), plane(90, 2), plane(240, 2)};

        private static Plane plane(int value, int side) {
            byte[] bytes = new byte[side * side];
            java.util.Arrays.fill(bytes, (byte) value);
            return new Plane() {
                @Override public int getRowStride() { return side; }
                @Override public int getPixelStride() { return 1; }
                @Override public ByteBuffer getBuffer() { return ByteBuffer.wrap(bytes); }
            };
        }

        @Override public int getFormat() { return android.graphics.ImageFormat.YUV_420_888; }
        @Override public int getWidth() { return 4; }
        @Override public int getHeight() { return 4; }
        @Override public long getTimestamp() { return 0; }
        @Override public int getTransform() { return 0; }
        @Override public int getScalingMode() { return 0; }
        @Override public Plane[] getPlanes() { return planes; }
        @Override public void close() { }
    }
}
