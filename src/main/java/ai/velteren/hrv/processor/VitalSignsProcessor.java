/*
 * Runs a vital-signs measurement through the SDK driver and forwards its results. A background
 * thread, started at construction only when the driver is already measuring, polls the driver's
 * result queue and routes each message by type to the dispatcher. Errors and warnings from that
 * queue also reach the listener. start records the start time in seconds, starts the driver and
 * announces the session folder before entering PROCESSING. stop moves to STOPPING and finishes the
 * driver on a separate handler thread, which works out which vital signs have run long enough to
 * report, sends the report and final results if asked, then returns to IDLE.
 */
package ai.velteren.hrv.processor;

import ai.velteren.hrv.Utils;
import ai.velteren.hrv.api.BloodPressureValue;
import ai.velteren.hrv.api.HealthMonitorException;
import ai.velteren.hrv.api.HealthMonitorReport;
import ai.velteren.hrv.api.v4.alerts.ErrorData;
import ai.velteren.hrv.api.v4.alerts.WarningData;
import ai.velteren.hrv.api.v4.vitals.VitalSignBloodPressure;
import ai.velteren.hrv.api.v4.vitals.VitalSignBreathingRate;
import ai.velteren.hrv.api.v4.vitals.VitalSignHeartRate;
import ai.velteren.hrv.api.v4.vitals.VitalSignOxygenSaturation;
import ai.velteren.hrv.api.v4.vitals.VitalSignRRI;
import ai.velteren.hrv.api.v4.vitals.VitalSignSDNN;
import ai.velteren.hrv.api.v4.vitals.VitalSignStressIndex;
import ai.velteren.hrv.api.v4.vitals.VitalSignStressLevel;
import ai.velteren.hrv.api.v4.vitals.VitalSignTypes;
import ai.velteren.hrv.api.v4.vitals.VitalSignsResults;
import ai.velteren.hrv.dispatcher.processor.VitalSignsProcessorMessageDispatcher;
import ai.velteren.hrv.driver.vitalsigns.SdkDriver;
import ai.velteren.hrv.imagemanipulation.api.ImageManipulator;
import ai.velteren.hrv.processor.api.ReportTimeThresholds;

import android.os.Handler;
import android.os.HandlerThread;

class VitalSignsProcessor extends ProcessorBase {
    protected final VitalSignsProcessorMessageDispatcher vitalSignsDispatcher;
    /**
     * Always Integer.MAX_VALUE, so the zero check in getReadyVitalSignsMask never returns early,
     * and the final AND keeps every bit except the sign bit.
     */
    private final int vitalSignsMask;
    private final ReportTimeThresholds thresholds;

    /**
     * Seconds since the epoch, set in start and subtracted from the current seconds in
     * getReadyVitalSignsMask.
     */
    private long startTime;
    private Thread processingThread;

    VitalSignsProcessor(SdkDriver driver,
                        VitalSignsProcessorMessageDispatcher dispatcher,
                        ImageManipulator manipulator,
                        ReportTimeThresholds thresholds,
                        boolean detectOnIdle,
                        int orientationFlags, boolean includeParameters) {
        super(driver, dispatcher, manipulator, detectOnIdle, orientationFlags, includeParameters);

        this.vitalSignsDispatcher = dispatcher;
        this.thresholds = thresholds;
        this.vitalSignsMask = Integer.MAX_VALUE;

        if (driver.isMeasuring()) {
            startPolling();
        }
        setState(ProcessorState.IDLE);
    }

    /**
     * Heart rate, oxygen saturation, breathing rate, SDNN and stress index go through
     * Utils.doubleToInteger; stress level, RRI and blood pressure are passed through unchanged.
     */
    private VitalSignsResults toResults(HealthMonitorReport report) {
        VitalSignsResults res = new VitalSignsResults();

        res.set(VitalSignTypes.HEART_RATE,
                new VitalSignHeartRate(Utils.doubleToInteger(report.getHeartRate())));
        res.set(VitalSignTypes.OXYGEN_SATURATION,
                new VitalSignOxygenSaturation(Utils.doubleToInteger(report.getOxygenSaturation())));
        res.set(VitalSignTypes.BREATHING_RATE,
                new VitalSignBreathingRate(Utils.doubleToInteger(report.getBreathingRate())));
        res.set(VitalSignTypes.SDNN,
                new VitalSignSDNN(Utils.doubleToInteger(report.getSdnn())));
        res.set(VitalSignTypes.STRESS_LEVEL,
                new VitalSignStressLevel(report.getStressLevel()));
        res.set(VitalSignTypes.STRESS_INDEX,
                new VitalSignStressIndex(Utils.doubleToInteger(report.getStressIndex())));
        res.set(VitalSignTypes.RRI,
                new VitalSignRRI(report.getRRI()));
        res.set(VitalSignTypes.BLOOD_PRESSURE,
                new VitalSignBloodPressure(report.getBloodPressure()));

        return res;
    }

    private void dispatchWarning(Integer warningCode) {
        if (warningCode == null) {
            return;
        }
        // Warnings and errors both wrap their code with the same 3000 value; the dispatcher always
        // receives them, and the listener only when one is set.
        WarningData warningData = new WarningData(3000, warningCode);
        vitalSignsDispatcher.onProcessorWarning(warningData);
        if (listener != null) {
            listener.onProcessorWarning(warningData);
        }
    }

    private void dispatchError(Integer errorCode) {
        if (errorCode == null) {
            return;
        }
        ErrorData errorData = new ErrorData(3000, errorCode);
        vitalSignsDispatcher.onProcessorError(errorData);
        if (listener != null) {
            listener.onProcessorError(errorData);
        }
    }

    private void startPolling() {
        processingThread = new Thread() {
            @Override
            public void run() {
                // Loops until the processor is CLOSED; a null poll simply polls again, so closing
                // is what ends this thread.
                while (VitalSignsProcessor.this.getState() != ProcessorState.CLOSED) {
                    AlgoMessage msg = driver.pollResultMessageQueue();
                    if (msg == null) {
                        continue;
                    }

                    // message types: 0 heart rate, 1 breathing rate, 2 oxygen saturation,
                    // 3 blood pressure, 4 error, 5 warning
                    switch (msg.getType()) {
                        // Each value is cast to the type its message kind carries; message types
                        // outside 0 to 5 are dropped.
                        case 0:
                            vitalSignsDispatcher.onHeartRate((Double) msg.getValue());
                            break;
                        case 1:
                            vitalSignsDispatcher.onBreathingRate((Double) msg.getValue());
                            break;
                        case 2:
                            vitalSignsDispatcher.onOxygenSaturation((Double) msg.getValue());
                            break;
                        case 3:
                            vitalSignsDispatcher.onBloodPressure((BloodPressureValue) msg.getValue());
                            break;
                        case 4:
                            dispatchError((Integer) msg.getValue());
                            break;
                        case 5:
                            dispatchWarning((Integer) msg.getValue());
                            break;
                    }
                }
            }
        };
        processingThread.start();
    }

    private int getReadyVitalSignsMask() {
        if (vitalSignsMask == 0) {
            return 0;
        }
        // A threshold is met only when elapsed time is strictly greater: with a start 20 seconds
        // ago, a 20-second threshold is not met but a 15-second one is. RRI has no threshold and
        // never enters this mask.
        long time = System.currentTimeMillis() / 1000 - startTime;
        int mask = 0;
        if (time > thresholds.getHeartRateMinimalTime()) {
            mask |= VitalSignTypes.HEART_RATE;
        }
        if (time > thresholds.getOxygenRateMinimalTime()) {
            mask |= VitalSignTypes.OXYGEN_SATURATION;
        }
        if (time > thresholds.getBreathingRateMinimalTime()) {
            mask |= VitalSignTypes.BREATHING_RATE;
        }
        if (time > thresholds.getSdnnMinimalTime()) {
            mask |= VitalSignTypes.SDNN;
        }
        if (time > thresholds.getStressLevelMinimalTime()) {
            mask |= VitalSignTypes.STRESS_LEVEL;
        }
        if (time > thresholds.getStressIndexMinimalTime()) {
            mask |= VitalSignTypes.STRESS_INDEX;
        }
        if (time > thresholds.getBloodPressureMinimalTime()) {
            mask |= VitalSignTypes.BLOOD_PRESSURE;
        }
        return mask & vitalSignsMask;
    }

    @Override
    public void close() {
        // stop(false) finishes any running measurement without sending results, and setting CLOSED
        // in super.close ends the polling loop.
        stop(false);
        processingThread = null;
        super.close();
    }

    @Override
    public void start() throws HealthMonitorException {
        // The state becomes PROCESSING only after the driver has started and the session folder
        // has been announced; super.start is the step that throws if the processor is closed or
        // already processing.
        startTime = System.currentTimeMillis() / 1000;
        driver.start();
        vitalSignsDispatcher.onMeasuringStart(driver.getSessionFolder());
        super.start();
    }

    @Override
    public void stop(boolean sendResult) throws IllegalStateException {
        // Only a processing session can be stopped; in any other state the call returns without
        // effect.
        if (getState() != ProcessorState.PROCESSING) {
            return;
        }
        setState(ProcessorState.STOPPING);

        // A new thread is created for each stop so driver.finish runs off the caller's thread; the
        // thread quits itself after its one task.
        HandlerThread finishThread = new HandlerThread("FinishProcessingThread");
        finishThread.start();
        Handler executor = new Handler(finishThread.getLooper());
        executor.post(new Runnable() {

            @Override
            public void run() {
                // The mask is computed when the task runs, so elapsed time is counted up to that
                // moment.
                HealthMonitorReport report = driver.finish(getReadyVitalSignsMask());
                if (sendResult) {
                    vitalSignsDispatcher.onReport(report);
                    vitalSignsDispatcher.onFinalResults(toResults(report));
                }
                // IDLE is set only after finish returns, so the state stays STOPPING while the
                // driver finishes and process() dispatches nothing in the meantime.
                setState(ProcessorState.IDLE);
                if (listener != null) {
                    listener.onProcessorStopped();
                }
                finishThread.quit();
            }
        });
    }
}
