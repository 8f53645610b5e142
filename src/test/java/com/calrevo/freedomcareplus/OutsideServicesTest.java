package com.calrevo.freedomcareplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.calrevo.freedomcareplus.Activities.CameraFaceTrackerActivity;
import com.calrevo.freedomcareplus.Activities.HomeActivity;
import com.calrevo.freedomcareplus.Activities.LoginActivity;
import com.calrevo.freedomcareplus.Applications.MyApplication;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standins.StandIns;

/** The face check at login: the TrueFace stand-in scores the photo below the minimum, and the login stops (FaceCheckTest takes the other paths). */
@RunWith(RobolectricTestRunner.class)
public class OutsideServicesTest {

    private TestBackend backend;

    @Before
    public void setUp() throws Exception {
        backend = TestBackend.start();
        StandIns.get().reset();
        TestBackend.acceptEulaAndGrantPermissions();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void loginFaceCheckBlocksASpoofedPhoto() throws Exception {
        backend.server().putCaregiver("facespooflogin", "CheckandBlockOnFailure");
        StandIns.get().trueFace.score = 0.42;
        MyApplication.setShowFaceCheckLoginFlag(false);
        LoginActivity login = TestBackend.openLogin().get();
        TestBackend.submitLogin(login, backend.caregiverCode(), backend.password());

        Intent camera = TestBackend.waitForStart(CameraFaceTrackerActivity.class);
        FaceCheckTest.writeJpeg(camera.getStringExtra(CameraFaceTrackerActivity.PHOTO_FILE_NAME));
        shadowOf(login).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(login.getString(R.string.caregiver) + " " + login.getString(R.string.ts_face_verify_fail),
                TestBackend.waitForDialogMessage());
        assertNull(TestBackend.nextStarted(HomeActivity.class));
        JsonObject event = backend.server().recorded("appEvent").get(0);
        assertEquals("Spoof", event.get("Service").getAsString());
        assertEquals("Block", event.get("Result").getAsString());
    }
}
