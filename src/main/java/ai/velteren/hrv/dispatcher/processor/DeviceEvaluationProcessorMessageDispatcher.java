package ai.velteren.hrv.dispatcher.processor;

import ai.velteren.hrv.api.HealthMonitorEnabledVitalSigns;
import ai.velteren.hrv.session.api.SessionMessageDispatcher;

/**
 * Dispatcher of a device-evaluation session: it serves the processor and the session, and adds
 * the evaluation result.
 */
public interface DeviceEvaluationProcessorMessageDispatcher extends ProcessorMessageDispatcher, SessionMessageDispatcher {

    void onDeviceEvaluationInfo(HealthMonitorEnabledVitalSigns vitalSigns);
}
