package ai.velteren.hrv.api.v4.alerts;

/**
 * An alert raised during a session: the domain that raised it (1000 camera, 3000 measurement,
 * 5000 session, 6000 device) and its code.
 */
public abstract class AlertData {

    private final int domain;
    private final int code;

    protected AlertData(int domain, int code) {
        this.domain = domain;
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
