/*
 * Wraps the processor and session dispatchers to record a measurement as CSV rows, while still
 * passing every call on through the parent. Vital-sign callbacks and reports cache the latest
 * values in fields. onMeasuringStart writes a first row with the battery level and starts a
 * background tick that appends a row of the cached values each second. A report, a processor error
 * or a session error ends the run: one last row with the battery level is appended, the tick is
 * cancelled and the logger saves its file. Warning and error codes collect between rows and are
 * cleared after each row.
 */
package ai.velteren.hrv.dispatcher.logger;

import ai.velteren.hrv.api.BloodPressureValue;
import ai.velteren.hrv.api.HealthMonitorCodes;
import ai.velteren.hrv.api.HealthMonitorReport;
import ai.velteren.hrv.api.v4.alerts.ErrorData;
import ai.velteren.hrv.api.v4.alerts.WarningData;
import ai.velteren.hrv.dispatcher.processor.VitalSignsProcessorMessageDispatcher;
import ai.velteren.hrv.session.api.SessionMessageDispatcher;

import android.content.Context;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.HandlerThread;

import java.util.ArrayList;
import java.util.List;

public class MeasurementsLoggerDecorator extends MessageDispatcherDecorator {

    private final MeasurementsLogger logger;
    private final BatteryManager batteryManager;
    /**
     * Runs the periodic row task on its own looper thread, so rows are appended away from the
     * caller's thread.
     */
    private final Handler handler;
    private Double heartRate;
    private Double breathingRate;
    private Double oxygenSaturation;
    private Double sdnn;
    private Integer stressLevel;
    private Double stressIndex;
    private BloodPressureValue bloodPressure;
    /**
     * Holds the codes seen since the last row and is guarded by this object's lock, together with
     * isLogging.
     */
    private final List<Integer> warningCodes = new ArrayList<>();
    /**
     * The periodic task reads this under the same lock, so a tick that runs after stopLogging
     * appends nothing.
     */
    private boolean isLogging;

    public MeasurementsLoggerDecorator(final Context context,
                                       final MeasurementsLogger logger,
                                       final VitalSignsProcessorMessageDispatcher processorDispatcher,
                                       final SessionMessageDispatcher sessionMessageDispatcher) {
        super(processorDispatcher, sessionMessageDispatcher);
        this.logger = logger;

        this.batteryManager = context.getSystemService(BatteryManager.class);

        final HandlerThread mHandlerThread = new HandlerThread("log_thread");
        mHandlerThread.start();
        handler = new Handler(mHandlerThread.getLooper());
    }

    private void resetValues() {
        this.heartRate = null;
        this.oxygenSaturation = null;
        this.breathingRate = null;
        this.sdnn = null;
        // Unlike the other values, stress level goes back to 0 rather than null.
        this.stressLevel = 0;
        this.stressIndex = null;
        this.bloodPressure = null;
    }

    private synchronized void logReport(final boolean withBatteryLevel) {
        // A null cached stress level is logged as ordinal 0.
        final int stressLevel = (this.stressLevel == null ? 0 : this.stressLevel);
        final HealthMonitorReport report = new HealthMonitorReport(this.heartRate, this.oxygenSaturation,
                this.breathingRate, this.sdnn, stressLevel, null,
                this.stressIndex, this.bloodPressure);
        // BATTERY_PROPERTY_CAPACITY gives the remaining charge in percent. Periodic rows pass null
        // instead, which appendRow prints as NaN.
        logger.appendRow(report, (withBatteryLevel ? batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY) : null), warningCodes);
        // Clearing here means each code appears in exactly one row.
        warningCodes.clear();
    }

    private synchronized void stopLogging() {
        isLogging = false;
        logReport(true);
        // Removes any pending tick so the self-posting task stops rescheduling.
        handler.removeCallbacksAndMessages(null);
        logger.saveFile();
    }

    @Override
    public void onBloodPressure(final BloodPressureValue bloodPressure) {
        this.bloodPressure = bloodPressure;
        super.onBloodPressure(bloodPressure);
    }

    @Override
    public void onBreathingRate(Double breathingRate) {
        this.breathingRate = breathingRate;
        super.onBreathingRate(breathingRate);
    }

    @Override
    public void onHeartRate(Double heartRate) {
        this.heartRate = heartRate;
        super.onHeartRate(heartRate);
    }

    @Override
    public void onMeasuringStart(final String velterenLogsPath) {
        synchronized (this) {
            warningCodes.clear();

            resetValues();

            // If the directory cannot be created, rows still build up but saveFile writes nothing.
            logger.setDirectory(velterenLogsPath);
            // This first row is written before isLogging is set, so it carries the battery level
            // and the freshly reset values.
            logReport(true);
            isLogging = true;
        }
        // The runnable reschedules itself every 1000 ms until stopLogging ends the logging.
        handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (MeasurementsLoggerDecorator.this) {
                    if (!isLogging) {
                        return;
                    }
                    logReport(false);
                    handler.postDelayed(this, 1000);
                }
            }
        });

        super.onMeasuringStart(velterenLogsPath);
    }

    @Override
    public void onOxygenSaturation(Double oxygenSaturation) {
        this.oxygenSaturation = oxygenSaturation;
        super.onOxygenSaturation(oxygenSaturation);
    }

    @Override
    public void onProcessorError(final ErrorData error) {
        if (error != null) {
            synchronized (this) {
                warningCodes.add(error.getCode());
                stopLogging();
            }
        }

        super.onProcessorError(error);
    }

    @Override
    public void onProcessorWarning(final WarningData warning) {
        if (warning != null) {
            synchronized (this) {
                warningCodes.add(warning.getCode());
                // A misdetection that lasts too long clears the cached readings, so later rows do
                // not repeat old values.
                if (warning.getCode() == HealthMonitorCodes.MEASUREMENT_CODE_MISDETECTION_DURATION_EXCEEDS_LIMIT_WARNING) {
                    resetValues();
                }
            }
        }

        super.onProcessorWarning(warning);
    }

    @Override
    public void onReport(final HealthMonitorReport report) {
        this.heartRate = report.getHeartRate();
        this.oxygenSaturation = report.getOxygenSaturation();
        this.breathingRate = report.getBreathingRate();
        this.sdnn = report.getSdnn();
        this.stressLevel = (report.getStressLevel() == null ? null : report.getStressLevel().ordinal());
        this.stressIndex = report.getStressIndex();
        this.bloodPressure = report.getBloodPressure();

        // The report's values are cached first so that the final row written by stopLogging
        // contains them.
        stopLogging();

        super.onReport(report);
    }

    @Override
    public void onSessionError(final ErrorData error) {
        // Unlike onProcessorError, the call is forwarded before the code is logged and the file is
        // saved.
        super.onSessionError(error);

        synchronized (this) {
            if (error != null) {
                warningCodes.add(error.getCode());
            }

            stopLogging();
        }
    }

    @Override
    public void onSessionWarning(final WarningData warning) {
        super.onSessionWarning(warning);

        if (warning != null) {
            synchronized (this) {
                // A session warning is recorded at most once per row, while processor warnings may
                // repeat.
                if (!warningCodes.contains(warning.getCode())) {
                    warningCodes.add(warning.getCode());
                }
            }
        }
    }
}
