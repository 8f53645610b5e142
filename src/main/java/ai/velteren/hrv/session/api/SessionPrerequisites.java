package ai.velteren.hrv.session.api;

/**
 * Device conditions checked before a measurement starts.
 */
public interface SessionPrerequisites {

    /**
     * @return 0 when all are met, otherwise the device code of the first one that is not (4 power
     * save mode, 14 low battery)
     */
    int verify();
}
