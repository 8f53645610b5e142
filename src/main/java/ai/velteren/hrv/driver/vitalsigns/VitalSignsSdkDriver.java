/*
 * Wraps one native measurement engine whose handle is created in the constructor and passed to
 * each native call that takes healthMonitorPtr. The nested Builder collects the context, path,
 * algorithm type and optional settings, and build passes them to the private constructor. start
 * may prepare a timestamped output folder and write start metadata through CoreDataDriver, and
 * then starts native measuring. After that, process feeds frames, pollResultMessageQueue returns
 * queued algorithm messages and finish ends the session and returns the report.
 */
package ai.velteren.hrv.driver.vitalsigns;

import ai.velteren.hrv.NativeAdapter;
import ai.velteren.hrv.api.HealthMonitorException;
import ai.velteren.hrv.api.HealthMonitorReport;
import ai.velteren.hrv.driver.data.CoreDataDriver;
import ai.velteren.hrv.processor.AlgoMessage;
import ai.velteren.hrv.session.SessionRuntimeConfigurations;

import android.content.Context;
import android.graphics.Bitmap;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Basic framework for an SDK driver. */
public class VitalSignsSdkDriver implements SdkDriver {

  /**
   * Creates a new driver to use with the SDK.
   */
  public static class Builder {
    private final Context context;
    private final String path;
    private final int algoType;
    /**
     * Stays 0 unless withEnabledVitalSigns is called, and is passed to start_hrv as is.
     */
    private int enabledVitalSigns;
    /**
     * Stays null unless withOutputFolder is called; a null value is still passed to native init.
     */
    private String outputFolder;
    private SdkDriverOperationMode operationMode;
    private boolean imageResize;

    public Builder(Context context, String path, int algoType) {
      this.context = context;
      // Default mode until withOperationMode replaces it, so build never passes null unless a
      // caller sets null; the constructor calls getMode on it.
      this.operationMode = new SdkDriverOperationMode(1);
      this.path = path;
      this.algoType = algoType;
    }

    /** Build the driver with the current configurations. */
    public VitalSignsSdkDriver build() {
      // Each build creates a new native engine, and a failed native init makes this throw
      // HealthMonitorException.
      return new VitalSignsSdkDriver(context, path, algoType, operationMode, enabledVitalSigns,outputFolder, imageResize);
    }

    /**
     *  Specify enabled vital signs.
     */
    public Builder withEnabledVitalSigns(int enabledVitalSigns) {
      this.enabledVitalSigns = enabledVitalSigns;
      return this;
    }

    /**
     * Specify if the image being sent to the algorithm should be resized before processing.
     */
    public Builder withImageResize(boolean imageResize) {
      this.imageResize = imageResize;
      return this;
    }

    /**
     * Specify the operational mode for the driver.
     */
    public Builder withOperationMode(SdkDriverOperationMode operationMode) {
      this.operationMode = operationMode;
      return this;
    }

    /**  Sets the output folder for the report. */
    public Builder withOutputFolder(String outputFolder) {
      this.outputFolder = outputFolder;
      return this;
    }
  }

  /**
   * Opaque native pointer; zero means native init failed.
   */
  private final long nativeHandle;
  private final SdkDriverOperationMode operationMode;
  private final int enabledVitalSigns;
  private final int algoType;

  private VitalSignsSdkDriver(Context context, String path, int algoType, SdkDriverOperationMode operationMode, int enabledVitalSigns, String outputFolder , boolean isImageResize) {
    this.enabledVitalSigns = enabledVitalSigns;
    this.algoType = algoType;
    this.operationMode = operationMode;
    // The frame rate is fixed at 30 and cannot be changed through the builder.
    nativeHandle = init_with_path_and_fps(context, path, operationMode.getMode(), 30, algoType, outputFolder, isImageResize);

    // Throwing here means a driver that was built always holds a nonzero handle.
    if (nativeHandle == 0) {
      throw new HealthMonitorException(7000, 7001);
    }
  }

  @Override
    public HealthMonitorReport finish(int sessionStatus) {
        // Returns null for a zero handle instead of passing it to native code.
        if (nativeHandle == 0) {
            return null;
        }
        return finish_measuring(nativeHandle, sessionStatus);
    }
    
    @Override
    public int getAlgoType() {
        return algoType;
    }

    @Override
    public String getSessionFolder() {
        // Asks native code for the current folder without using the handle.
        return get_current_output_folder();
    }

    @Override
    public boolean isMeasuring() {
        // Answered from the Java-side operation mode, not from native state.
        return operationMode.isMeasuring();
    }

    @Override
    public AlgoMessage pollResultMessageQueue() {
        if (nativeHandle == 0) {
            return null;
        }
        return poll_result_message_queue(nativeHandle);
    }

    @Override
    public void start() throws HealthMonitorException {
        // The folder and metadata are prepared only when logging or recording, and before
        // start_hrv, so a folder failure throws before native measuring begins.
        if (operationMode.isLogging() || operationMode.isRecording()) {
            // Creates a timestamped folder under the main report output folder
            createTimestampedOutputFolder();
            writeStartMetadata();
        }

        // Any nonzero native result is raised with the same code pair used for a failed init.
        if (start_hrv(nativeHandle, enabledVitalSigns) != 0) {
            throw new HealthMonitorException(7000, 7001);
        }
    }

    @Override
    public int[] process(Bitmap image, double timeStamp, String rawDataTM) {
        if (nativeHandle == 0) {
            return null;
        }
        // Calls the private native overload, which differs only by its leading long handle.
        return process(nativeHandle, image, timeStamp, rawDataTM);
    }

  private native boolean create_outputs_sub_folder(String recordsFolder);

  private native HealthMonitorReport finish_measuring(long healthMonitorPtr, int sessionStatus);

  private native String get_current_output_folder();

    private native long init_with_path_and_fps(Object context, String path, int operationMode, int fps, int algoType, String outputFolder, boolean imageResize);

  private native AlgoMessage poll_result_message_queue(long healthMonitorPtr);

  private native int start_hrv(long healthMonitorPtr, int enabledVitalSigns);

  private native int[] process(long healthMonitorPtr, Bitmap image, double timeStamp, String rawDataTM);

  /**
   * Names the folder with the pattern yyyy-MM-dd_HH-mm-ss in local time; Locale.US keeps the
   * format the same on any device locale. Two starts within the same second produce the same name.
   */
  private void createTimestampedOutputFolder() throws HealthMonitorException {
    Date date = new Date();
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US);
    String newTimestampedFolderName = dateFormat.format(date);

    // A false native result becomes an exception, which ends start before start_hrv is called.
    if (!create_outputs_sub_folder(newTimestampedFolderName)) {
      throw new HealthMonitorException(7000, 5001);
    }
  }

  private void writeStartMetadata() {
    // Taken after the folder exists and just before start_hrv is called.
    long startTime = new Date().getTime();
    SessionRuntimeConfigurations sessionConfig = NativeAdapter.resolveSessionRuntimeConfigurations();
    CoreDataDriver.commonMetadataMovieStartInMillisecsSinceEpoch(startTime);
    // The NIST offset is optional; when it is null, no offset is sent, and otherwise it is unboxed
    // to double.
    if (sessionConfig.getNistTimeDiff() != null) {
      CoreDataDriver.commonMetadataDiffFromNistInSeconds(sessionConfig.getNistTimeDiff());
    }
  }
}
