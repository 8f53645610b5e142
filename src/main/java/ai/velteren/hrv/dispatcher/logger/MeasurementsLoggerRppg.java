package ai.velteren.hrv.dispatcher.logger;

/**
 * The measurements logger the sessions use; its files are named with "RPPG".
 */
public class MeasurementsLoggerRppg extends MeasurementsLogger {

    public MeasurementsLoggerRppg() {
        super();
    }

    @Override
    String getLogName() {
        return "RPPG";
    }
}
