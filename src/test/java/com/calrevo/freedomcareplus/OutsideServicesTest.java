package com.calrevo.freedomcareplus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.util.Base64;

import androidx.test.core.app.ApplicationProvider;

import com.calrevo.freedomcareplus.Applications.MyApplication;
import com.calrevo.freedomcareplus.mail.SSSMail;
import com.calrevo.freedomcareplus.server.AWSRekognitionServer;
import com.calrevo.freedomcareplus.server.AWSResponseData;
import com.calrevo.freedomcareplus.server.AWSS3ResponseData;
import com.calrevo.freedomcareplus.server.TrueFaceServer;
import com.calrevo.freedomcareplus.tasks.S3ActionsTask;
import com.calrevo.freedomcareplus.tasks.S3Command;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;

import standins.RekognitionStandIn;
import standins.SmtpStandIn;
import standins.StandIns;

/** The app's clients of outside services (S3 + Cognito, Rekognition, TrueFace, mail) reaching the stand-ins through the settings. */
@RunWith(RobolectricTestRunner.class)
public class OutsideServicesTest {

    private Context context;
    private StandIns standIns;

    @Before
    public void pointAtStandIns() throws Exception {
        context = ApplicationProvider.getApplicationContext();
        standIns = StandIns.get().pointApp(context);
        standIns.reset();
        MyApplication.AWSS3Cred = "us-east-1:standin-pool";
    }

    @Test
    public void s3TaskUploadsListsByPrefixAndDownloads() throws Exception {
        File pdf = new File(context.getFilesDir(), "ts1.pdf");
        Files.write(pdf.toPath(), "%PDF-1.4 timesheet".getBytes());
        standIns.s3.put("documents", "C100/badges/badge.pdf", "%PDF badge".getBytes());

        S3Command put = command(S3Command.CREATE_S3_OBJECT, "C100/timesheets/ts1.pdf", pdf.getPath());
        assertTrue(run(put).success);
        assertArrayEquals(Files.readAllBytes(pdf.toPath()), standIns.s3.get("documents", "C100/timesheets/ts1.pdf"));

        S3Command list = command(S3Command.LIST_S3_OBJECTS, null, null);
        list.objectPrefix = "C100/timesheets/";
        AWSS3ResponseData listed = run(list);
        assertTrue(listed.success);
        assertEquals(1, listed.listObjectResult.getObjectSummaries().size());
        assertEquals("C100/timesheets/ts1.pdf", listed.listObjectResult.getObjectSummaries().get(0).getKey());

        File copy = new File(context.getCacheDir(), "badge.pdf");
        assertTrue(run(command(S3Command.GET_OBJECT, "C100/badges/badge.pdf", copy.getPath())).success);
        assertEquals("%PDF badge", new String(Files.readAllBytes(copy.toPath())));
        assertEquals(404, (int) run(command(S3Command.GET_OBJECT, "C100/badges/none.pdf", copy.getPath())).statusCode);
        assertEquals("documents", run(command(S3Command.LIST_S3_BUCKETS, null, null)).bucketList.get(0).getName());
    }

    @Test
    public void reportMailCarriesThePdf() throws Exception {
        File pdf = new File(context.getFilesDir(), "report.pdf");
        Files.write(pdf.toPath(), "%PDF-1.4 report".getBytes());

        SSSMail.getInstance().sendReportViaEmail(pdf.getPath(), "Timesheet C100", "See attached");

        SmtpStandIn.Mail mail = standIns.smtp.take(5000);
        assertNotNull(mail);
        assertEquals(context.getString(R.string.smtp_report_to), mail.to.get(0));
        MimeMessage message = new MimeMessage(Session.getInstance(new Properties()), new ByteArrayInputStream(mail.data));
        assertEquals("Timesheet C100", message.getSubject());
        Part attachment = ((Multipart) message.getContent()).getBodyPart(1);
        assertEquals("report.pdf", attachment.getFileName());
        assertEquals("%PDF-1.4 report", new String(attachment.getInputStream().readAllBytes()));
    }

    @Test
    public void faceServersReachRekognitionAndTrueFace() {
        MyApplication.AWSKey = "AKIDSTANDIN";
        MyApplication.AWSSec = "standin-secret";
        MyApplication.TFURL = standIns.trueFace.url();
        MyApplication.TFSec = "standin-token";
        String face64 = Base64.encodeToString(new byte[] {1, 2, 3}, Base64.NO_WRAP);

        AWSResponseData match = AWSRekognitionServer.getInstance().searchByImage(face64, "office-10");
        assertTrue(match.success);
        assertEquals(99.5, match.matches.get(0).similarity, 0.001);
        assertEquals("office-10", standIns.rekognition.searches.get(0));

        standIns.rekognition.answer = RekognitionStandIn.Answer.NO_FACE;
        AWSResponseData noFace = AWSRekognitionServer.getInstance().searchByImage(face64, "office-10");
        assertTrue(noFace.success);
        assertTrue(noFace.matches.isEmpty());

        standIns.trueFace.score = 0.42;
        assertEquals(0.42, TrueFaceServer.getInstance().checkForSpoof(face64).spoofScore, 0.0001);
    }

    private static S3Command command(int cmd, String key, String path) {
        S3Command c = new S3Command();
        c.cmd = cmd;
        c.bucketName = "documents";
        c.objectName = key;
        c.imagePath = path;
        return c;
    }

    private static AWSS3ResponseData run(S3Command cmd) throws Exception {
        AWSS3ResponseData[] result = new AWSS3ResponseData[1];
        S3ActionsTask task = new S3ActionsTask();
        task.setS3ActionComplete(r -> result[0] = r);
        task.execute(cmd).get(60, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        return result[0];
    }
}
