package ai.velteren.hrv.api;

/**
 * Carries a domain (1000 camera, 2000 license, 5000 session, 6000 prerequisites, 7000
 * initialization) and a code within it. Unchecked, because the SDK throws it from methods that
 * declare no exceptions.
 */
public class HealthMonitorException extends RuntimeException {

    private final int domain;
    private final int errorCode;

    public HealthMonitorException(int domain, int errorCode) {
        this(domain, errorCode, "Health monitor error " + errorCode + " (domain " + domain + ")");
    }

    public HealthMonitorException(int domain, int errorCode, String message) {
        super(message);
        this.domain = domain;
        this.errorCode = errorCode;
    }

    /**
     * The code within the domain, e.g. 4 for power save mode or 2007 for an invalid license key.
     */
    public int getErrorCode() {
        return errorCode;
    }
}
