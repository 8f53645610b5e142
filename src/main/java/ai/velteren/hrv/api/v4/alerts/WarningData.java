package ai.velteren.hrv.api.v4.alerts;

/**
 * A warning; the measurement goes on.
 */
public class WarningData extends AlertData {

    public WarningData(int domain, int code) {
        super(domain, code);
    }
}
