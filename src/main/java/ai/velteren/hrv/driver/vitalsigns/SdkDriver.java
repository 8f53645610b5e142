/*
 * Contract for a measurement driver: start it, feed camera frames as Bitmaps through process, poll
 * algorithm messages, and call finish with a session status to get the report. The Bitmap
 * parameter ties implementations to Android.
 */
package ai.velteren.hrv.driver.vitalsigns;

import ai.velteren.hrv.api.HealthMonitorException;
import ai.velteren.hrv.api.HealthMonitorReport;
import ai.velteren.hrv.processor.AlgoMessage;

import android.graphics.Bitmap;

/**
 * A driver interface for the SDK.
 */
public interface SdkDriver {

    HealthMonitorReport finish(int sessionStatus);

    String getSessionFolder();

    boolean isMeasuring();

    AlgoMessage pollResultMessageQueue();

    void start() throws HealthMonitorException;

    int[] process(Bitmap bitmap, double timeStamp, String rawDataTM);

    public int getAlgoType();


}
