/*
 * Builds the two kinds of processor: a finger evaluation processor for PPG frames and a
 * vital-signs processor for either algorithm type. Both copy models from the app assets and build
 * a VitalSignsSdkDriver on the returned path. The vital-signs path also creates an output folder
 * for the recording subject and passes the session's operation mode, the resize choice and an
 * enabled-signs mask to the driver. The evaluation path uses a fixed PPG driver with image
 * resizing and no output folder. Each processor then takes the driver, dispatcher and image
 * manipulator and works with them on its own.
 */
package ai.velteren.hrv.processor;

import ai.velteren.hrv.Utils;
import ai.velteren.hrv.api.HealthMonitorException;
import ai.velteren.hrv.dispatcher.processor.DeviceEvaluationProcessorMessageDispatcher;
import ai.velteren.hrv.dispatcher.processor.VitalSignsProcessorMessageDispatcher;
import ai.velteren.hrv.driver.vitalsigns.SdkDriver;
import ai.velteren.hrv.driver.vitalsigns.VitalSignsSdkDriver;
import ai.velteren.hrv.imagemanipulation.ImageManipulatorFactory;
import ai.velteren.hrv.imagemanipulation.api.ImageManipulator;
import ai.velteren.hrv.processor.api.Processor;
import ai.velteren.hrv.session.DefaultMinimalReportTimeThresholds;
import ai.velteren.hrv.session.SessionConfigurations;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public final class ProcessorFactory {

    /**
     * Algorithm types passed to the driver builder; ALGO_TYPE_RPPG also changes the enabled
     * vital-signs mask in createSdkDriver.
     */
    public static final int ALGO_TYPE_PPG = 0;
    public static final int ALGO_TYPE_RPPG = 1;

    private static SdkDriver createSdkDriver(Context context,
                                             int algoType,
                                             boolean doDownsample,
                                             SessionConfigurations conf) {

        // The folder is created before the driver is built, so the driver receives a path that
        // already exists once mkdirs has succeeded or the folder was there before.
        final String outputFolder = createOutputFolder(conf.getRecordingSubject());
        String modelsDirPath = Utils.copyFromAssetManager(context, "models-t", "examplevendor");

        // ALGO_TYPE_RPPG gets 255; every other type, PPG and unknown values included, gets 191.
        int enabledVitalSigns = (algoType == ALGO_TYPE_RPPG) ?
                255 :
                191;

        return new VitalSignsSdkDriver.Builder(context, modelsDirPath, algoType)
                .withEnabledVitalSigns(enabledVitalSigns)
                .withOperationMode(conf.getOperationMode())
                .withOutputFolder(outputFolder)
                .withImageResize(doDownsample)
                .build();
    }

    private static VitalSignsProcessor createVitalSignsProcessor(Context context,
                                                                 int algoType,
                                                                 ImageManipulator manipulator,
                                                                 VitalSignsProcessorMessageDispatcher dispatcher,
                                                                 boolean detectOnIdle,
                                                                 int orientationFlags,
                                                                 boolean doDownsample,
                                                                 SessionConfigurations sessionConfigurations) {
        SdkDriver sdkDriver = createSdkDriver(context, algoType, doDownsample, sessionConfigurations);
        // Report-time thresholds are always the defaults here; from the session, only
        // isIncludeImageDataParameters decides whether camera parameters go out with each image.
        return new VitalSignsProcessor(sdkDriver, dispatcher, manipulator,
                new DefaultMinimalReportTimeThresholds(), detectOnIdle, orientationFlags,
                sessionConfigurations.isIncludeImageDataParameters());
    }

    /**
     * The path is the external storage root, then a fixed vendor folder, then the subject name;
     * mkdirs creates any missing parents, and an existing folder is kept.
     */
    private static String createOutputFolder(String recordingSubject) {
        final String computedPath = Environment.getExternalStorageDirectory() +
                File.separator +
                "ExampleVendor" +
                File.separator +
                recordingSubject;
        File outputFolder = new File(computedPath);
        outputFolder.mkdirs();
        return outputFolder.getPath();
    }

    public static Processor createFingerEvaluationProcessor(Context context,
                                                            DeviceEvaluationProcessorMessageDispatcher dispatcher,
                                                            boolean detectOnIdle,
                                                            SessionConfigurations configurations,
                                                            int orientationFlags)
            throws HealthMonitorException {

        // The session's operation mode and recording subject are not used here; from
        // configurations only the three evaluation settings are read, and negative values there
        // become the processor's defaults.
        String modelsDirPath = Utils.copyFromAssetManager(context, "models-t", "examplevendor");
        VitalSignsSdkDriver sdkDriver = new VitalSignsSdkDriver.Builder(context, modelsDirPath, ALGO_TYPE_PPG)
                .withImageResize(true)
                .build();

        // The manipulator is always the GPU PPG one, whatever algorithm the session uses.
        return new DeviceEvaluationProcessor(sdkDriver, dispatcher,
                ImageManipulatorFactory.createGpuImageManipulatorPPG(context), detectOnIdle,
                orientationFlags, configurations.getPpgEvaluationFramesFactor(),
                configurations.getPpgEvaluationMaxRedValue(), configurations.getPpgEvaluationMinBlueValue());
    }

    public static Processor createProcessor(Context context,
                                            VitalSignsProcessorMessageDispatcher dispatcher,
                                            ImageManipulator manipulator,
                                            int algoType,
                                            boolean detectOnIdle,
                                            int orientationFlags,
                                            boolean doDownsample,
                                            SessionConfigurations sessionConfigurations) throws HealthMonitorException {

        // Thin entry point; all the work happens in createVitalSignsProcessor.
        return createVitalSignsProcessor(context, algoType, manipulator, dispatcher, detectOnIdle, orientationFlags,
                doDownsample, sessionConfigurations);
    }
}
