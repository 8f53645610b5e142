package ai.velteren.hrv.api.v4.listeners;

import ai.velteren.hrv.api.v4.alerts.ErrorData;
import ai.velteren.hrv.api.v4.alerts.WarningData;

/**
 * Receives the errors and warnings of a session, on the main thread.
 */
public interface AlertsListener {
    void onError(ErrorData errorData);

    void onWarning(WarningData warningData);
}
