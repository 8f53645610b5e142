package ai.velteren.hrv.session;

/**
 * Values the core resolves when a measurement starts.
 */
public class SessionRuntimeConfigurations {

    private final Double nistTimeDiff;

    /**
     * @param nistTimeDiff offset of the device clock from NIST time in seconds, or null when
     *                     unknown
     */
    public SessionRuntimeConfigurations(Double nistTimeDiff) {
        this.nistTimeDiff = nistTimeDiff;
    }

    public Double getNistTimeDiff() {
        return nistTimeDiff;
    }
}
