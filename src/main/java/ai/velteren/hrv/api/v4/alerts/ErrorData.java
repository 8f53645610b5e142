package ai.velteren.hrv.api.v4.alerts;

/**
 * An error; with stopSessionOnError set, a processor error stops the measurement.
 */
public class ErrorData extends AlertData {

    public ErrorData(int domain, int code) {
        super(domain, code);
    }
}
