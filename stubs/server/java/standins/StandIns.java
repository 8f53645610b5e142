/*
 * Test support (not a stand-in itself): starts the outside-service stand-ins of this folder (S3, Cognito Identity,
 * Rekognition, TrueFace, SMTP) once per class loader on free ports of 127.0.0.1, and points the app's settings at them.
 */
package standins;

import android.content.Context;

import java.io.IOException;

public final class StandIns {

    private static StandIns running;

    public final S3StandIn s3;
    public final CognitoStandIn cognito = new CognitoStandIn();
    public final RekognitionStandIn rekognition = new RekognitionStandIn();
    public final TrueFaceStandIn trueFace = new TrueFaceStandIn();
    public final SmtpStandIn smtp = new SmtpStandIn();

    private StandIns() throws IOException {
        s3 = new S3StandIn();
        s3.start();
        cognito.start();
        rekognition.start();
        trueFace.start();
        smtp.start();
    }

    /** The running stand-ins, started on first use. */
    public static synchronized StandIns get() throws IOException {
        if (running == null) {
            running = new StandIns();
        }
        return running;
    }

    /**
     * Writes the settings (SharedPreferences "AppPrefs") that send the app's S3, Cognito, Rekognition and mail
     * calls here. Call it before the app first uses AWSS3Server, which reads its settings once. The TrueFace
     * address is the config's Tfurl: hand it trueFace.url().
     */
    public StandIns pointApp(Context context) {
        context.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE).edit()
                .putString("s3Endpoint", s3.url())
                .putString("cognitoEndpoint", cognito.url())
                .putString("rekognitionEndpoint", rekognition.url())
                .putString("smtpHost", smtp.host())
                .putString("smtpPort", String.valueOf(smtp.port()))
                .commit();
        return this;
    }

    /** Forgets stored objects, refusals and mail and restores the default answers (match, spoof score 0.99). */
    public void reset() {
        s3.clear();
        s3.refused.clear();
        smtp.clear();
        rekognition.answer = RekognitionStandIn.Answer.MATCH;
        rekognition.searches.clear();
        trueFace.score = 0.99;
    }
}
