package com.calrevo.freedomcareplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.calrevo.freedomcareplus.Activities.CameraFaceTrackerActivity;
import com.calrevo.freedomcareplus.Activities.FaceCheckPromptActivity;
import com.calrevo.freedomcareplus.Activities.HomeActivity;
import com.calrevo.freedomcareplus.Activities.LoginActivity;
import com.calrevo.freedomcareplus.Activities.VisitListActivity;
import com.calrevo.freedomcareplus.Applications.MyApplication;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.List;

import javax.imageio.ImageIO;

import standins.RekognitionStandIn;
import standins.StandIns;

/** Face check (prompt, photo, VerifyFaceTask against the Rekognition and TrueFace stand-ins) and in-app camera. */
@RunWith(RobolectricTestRunner.class)
public class FaceCheckTest {

    private static final String BLOCK = "CheckandBlockOnFailure";

    private TestBackend backend;
    private StandIns standIns;

    @Before
    public void setUp() throws Exception {
        backend = TestBackend.start();
        standIns = StandIns.get();
        standIns.reset();
        TestBackend.acceptEulaAndGrantPermissions();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void loginFaceCheckPassesAfterTheInAppCameraFailed() throws Exception {
        backend.server().putCaregiver("facespooflogin", BLOCK);
        backend.server().putCaregiver("facerecognitionlogin", BLOCK);
        shadowOf(TestBackend.context().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        LoginActivity login = TestBackend.openLogin().get();
        TestBackend.submitLogin(login, backend.caregiverCode(), backend.password());

        // the prompt asks the caregiver's initials first: wrong ones close it, right ones let the photo be taken
        Intent promptRequest = TestBackend.waitForStart(FaceCheckPromptActivity.class);
        FaceCheckPromptActivity wrong = Robolectric.buildActivity(FaceCheckPromptActivity.class, promptRequest).setup().get();
        agreeWithInitials("MX");
        AlertDialog refusal = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(wrong.getString(R.string.initials_mismatch) + " ML", text(refusal.findViewById(android.R.id.message)));
        refusal.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(wrong).getResultCode());
        assertTrue(MyApplication.needCarevierPhotoPerm());
        FaceCheckPromptActivity prompt = Robolectric.buildActivity(FaceCheckPromptActivity.class, promptRequest).setup().get();
        assertEquals(prompt.getString(R.string.face_check_login), text(prompt.findViewById(R.id.tvFaceCheckTitle)));
        agreeWithInitials("ML");
        assertFalse(MyApplication.needCarevierPhotoPerm());
        // "do not show" is kept for the next login
        prompt.findViewById(R.id.tbDoNotShow).performClick();
        prompt.findViewById(R.id.btnUnderstand).performClick();
        shadowOf(login).receiveResult(promptRequest, shadowOf(prompt).getResultCode(), shadowOf(prompt).getResultIntent());
        assertFalse(MyApplication.showFaceCheckLoginDialog());

        // The in-app camera opens, gets no frames from the vision stand-in and gives up with a reason
        Intent cameraRequest = TestBackend.waitForStart(CameraFaceTrackerActivity.class);
        CameraFaceTrackerActivity camera = Robolectric.buildActivity(CameraFaceTrackerActivity.class, cameraRequest).setup().get();
        assertFalse(camera.isFinishing());
        camera.findViewById(R.id.btnTakePhoto).performClick();
        assertTrue(camera.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(camera).getResultCode());
        shadowOf(login).receiveResult(cameraRequest, Activity.RESULT_CANCELED, shadowOf(camera).getResultIntent());
        assertEquals(login.getString(R.string.picture_failure), TestBackend.waitForDialogMessage());

        // the next login goes straight to the camera; a photo of the caregiver passes both checks
        TestBackend.submitLogin(login, backend.caregiverCode(), backend.password());
        cameraRequest = TestBackend.waitForStart(CameraFaceTrackerActivity.class);
        writeJpeg(cameraRequest.getStringExtra(CameraFaceTrackerActivity.PHOTO_FILE_NAME));
        shadowOf(login).receiveResult(cameraRequest, Activity.RESULT_OK, null);
        TestBackend.waitForStart(HomeActivity.class);
        assertEquals(backend.caregiverCode(), standIns.rekognition.searches.get(0));
        List<JsonObject> events = backend.server().recorded("appEvent");
        assertEquals(2, events.size());
        for (JsonObject event : events) {
            assertEquals("Login", event.get("EventType").getAsString());
            assertEquals("Success", event.get("Result").getAsString());
        }
    }

    @Test
    public void clockInFaceCheckBlocksAnUnknownPatientFar() throws Exception {
        backend.server().putCaregiver("facerecognition", BLOCK);
        LocalDateTime now = LocalDateTime.now().truncatedTo(ChronoUnit.MINUTES);
        backend.server().scheduleVisit(9004, now, now.plusHours(4));
        standIns.rekognition.answer = RekognitionStandIn.Answer.NO_MATCH;
        MyApplication.setUseInternalCameraFlag(false);
        HomeActivity home = backend.loginToHome();
        ClockInTest.fixNear(42.7500, -73.7000);

        Intent listRequest = ClockInTest.openClockInList(home);
        VisitListActivity list = Robolectric.buildActivity(VisitListActivity.class, listRequest).setup().get();
        ClockInTest.tapVisit(list, 9004);
        shadowOf(home).receiveResult(listRequest, Activity.RESULT_OK, shadowOf(list).getResultIntent());

        // too far from the patient: the patient's photo is asked for, after the patient's initials
        Intent promptRequest = TestBackend.waitForStart(FaceCheckPromptActivity.class);
        FaceCheckPromptActivity prompt = Robolectric.buildActivity(FaceCheckPromptActivity.class, promptRequest).setup().get();
        assertEquals(prompt.getString(R.string.face_check_clock_in), text(prompt.findViewById(R.id.tvFaceCheckTitle)));
        assertEquals(prompt.getString(R.string.patient), text(prompt.findViewById(R.id.tvWho)));
        agreeWithInitials("JC");
        prompt.findViewById(R.id.btnUnderstand).performClick();
        shadowOf(home).receiveResult(promptRequest, Activity.RESULT_OK, shadowOf(prompt).getResultIntent());

        // the system camera writes the photo where it was asked to
        Intent cameraRequest = TestBackend.nextStarted(i -> MediaStore.ACTION_IMAGE_CAPTURE.equals(i.getAction()));
        Uri output = cameraRequest.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri.class);
        File photo = new File(home.getExternalCacheDir(), output.getLastPathSegment());
        assertEquals(output, FileProvider.getUriForFile(home, output.getAuthority(), photo));
        writeJpeg(photo.getPath());
        shadowOf(home).receiveResult(cameraRequest, Activity.RESULT_OK, null);

        assertEquals("Patient face check did not match.", TestBackend.waitForDialogMessage());
        assertTrue(backend.server().recorded("clockIn").isEmpty());
        JsonObject event = backend.server().recorded("appEvent").get(0);
        assertEquals("Block", event.get("Result").getAsString());
        assertEquals("9004", event.get("VisitID").getAsString());
        assertEquals("8001", standIns.rekognition.searches.get(0));
        assertTrue(standIns.s3.keys(MyApplication.photoBucket).get(0).startsWith("patient_7001_AWS_BLOCK_"));
    }

    /** Types the initials into the photo-permission dialog the prompt shows and agrees. */
    static void agreeWithInitials(String initials) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edtInitials)).setText(initials);
        dialog.findViewById(R.id.btnIAgree).performClick();
        TestBackend.idle();
    }

    static void writeJpeg(String path) throws Exception {
        assertTrue(ImageIO.write(new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB), "jpg", new File(path)));
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }
}
