/*
 * Holds session settings as a value object. Fields are set once, either to defaults by the
 * no-argument constructor or from the full constructor, and are only read through getters
 * afterwards. Several integers use -1 as not set. For processingTime, SessionFactory then uses the
 * caller's value. For minimumBatteryLevel, SessionPrerequisitesImpl falls back to 20.
 */
package ai.velteren.hrv.session;

import ai.velteren.hrv.driver.vitalsigns.SdkDriverOperationMode;

/**
 * A class which wraps some configurable session parameters
 */
public class SessionConfigurations {
    private final SdkDriverOperationMode operationMode;
    /**
     * Not assigned by the no-argument constructor, so it is false there; when true, SessionFactory
     * wraps the message handler in measurement and RRI logging decorators.
     */
    private boolean logResults;
    private int processingTime;
    private int minimumBatteryLevel;
    private String recordingSubject;
    private boolean allowPowerSaveMode;
    private boolean stopSessionOnError;
    private int ppgEvaluationFramesFactor;
    private int ppgEvaluationMaxRedValue;
    private int ppgEvaluationMinBlueValue;
    private boolean reportDevErrors;
    private boolean includeImageDataParameters;

    public SessionConfigurations() {
        // Any value of zero or below makes SessionFactory use the caller's processing time, which
        // must lie within 20 to 180. For example, -1 with a caller's 60 gives 60, while 90 here is
        // used as is, without that range check.
        this.processingTime = -1;
        // Any negative level, such as this -1, becomes 20 percent in SessionPrerequisitesImpl.
        this.minimumBatteryLevel = -1;
        this.recordingSubject = "";
        this.allowPowerSaveMode = false;
        // By default, processor errors stop a running measurement.
        this.stopSessionOnError = true;
        this.ppgEvaluationFramesFactor = -1;
        this.ppgEvaluationMaxRedValue = -1;
        this.ppgEvaluationMinBlueValue = -1;
        this.reportDevErrors = false;
        this.includeImageDataParameters = false;
        this.operationMode = new SdkDriverOperationMode(1);
    }

    /**
     * Stores every argument as given, with no range or null checks.
     */
    public SessionConfigurations(SdkDriverOperationMode operationMode,
                                 boolean logResults, int processingTime, int minimumBatteryLevel,
                                 String recordingSubject, boolean allowPowerSaveMode,
                                 boolean stopSessionOnError, int ppgEvaluationFramesFactor,
                                 int ppgEvaluationMaxRedValue, int ppgEvaluationMinBlueValue,
                                 boolean reportDevErrors, boolean includeImageDataParameters) {
        this.operationMode = operationMode;
        this.logResults = logResults;
        this.processingTime = processingTime;
        this.minimumBatteryLevel = minimumBatteryLevel;
        this.recordingSubject = recordingSubject;
        this.allowPowerSaveMode = allowPowerSaveMode;
        this.stopSessionOnError = stopSessionOnError;
        this.ppgEvaluationFramesFactor = ppgEvaluationFramesFactor;
        this.ppgEvaluationMaxRedValue = ppgEvaluationMaxRedValue;
        this.ppgEvaluationMinBlueValue = ppgEvaluationMinBlueValue;
        this.reportDevErrors = reportDevErrors;
        this.includeImageDataParameters = includeImageDataParameters;
    }

    public int getMinimumBatteryLevel() {
        return minimumBatteryLevel;
    }

    public SdkDriverOperationMode getOperationMode() {
        return operationMode;
    }

    public int getPpgEvaluationFramesFactor() {
        return ppgEvaluationFramesFactor;
    }

    public int getPpgEvaluationMaxRedValue() {
        return ppgEvaluationMaxRedValue;
    }

    public int getPpgEvaluationMinBlueValue() {
        return ppgEvaluationMinBlueValue;
    }

    public int getProcessingTime() {
        return processingTime;
    }

    public String getRecordingSubject() {
        return recordingSubject;
    }

    public boolean isAllowPowerSaveMode() {
        return allowPowerSaveMode;
    }

    public boolean isIncludeImageDataParameters() {
        return includeImageDataParameters;
    }

    public boolean isLogResults() {
		return logResults;
	}

    public boolean isReportDevErrors() {
        return reportDevErrors;
    }

    public boolean isStopSessionOnError() {
        return stopSessionOnError;
    }
}
