package ai.velteren.hrv.dispatcher.logger;

import ai.velteren.hrv.api.HealthMonitorReport;
import ai.velteren.hrv.dispatcher.processor.VitalSignsProcessorMessageDispatcher;
import ai.velteren.hrv.session.api.SessionMessageDispatcher;

/**
 * Points the RRI logger at the session's log folder when measuring starts and writes the report's
 * intervals there when the report arrives. Every callback still reaches the wrapped dispatchers.
 */
public class RRILoggerDecorator extends MessageDispatcherDecorator {

    private final RRILogger logger;

    public RRILoggerDecorator(final RRILogger logger,
                              final VitalSignsProcessorMessageDispatcher processorDispatcher,
                              final SessionMessageDispatcher sessionDispatcher) {
        super(processorDispatcher, sessionDispatcher);
        this.logger = logger;
    }

    @Override
    public void onMeasuringStart(final String velterenLogsPath) {
        logger.setPath(velterenLogsPath);
        super.onMeasuringStart(velterenLogsPath);
    }

    @Override
    public void onReport(final HealthMonitorReport report) {
        if (report != null) {
            logger.log(report.getRRI());
        }
        super.onReport(report);
    }
}
