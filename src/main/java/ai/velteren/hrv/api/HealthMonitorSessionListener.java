package ai.velteren.hrv.api;

/**
 * General session listener of the earlier API: results arrive as numbered messages (1 heart rate,
 * 2 oxygen saturation, 3 breathing rate, 100 report) and alerts as codes.
 */
@Deprecated
public interface HealthMonitorSessionListener {

    @Deprecated
    void onHealthMonitorMessage(int messageType, Object value);

    @Deprecated
    void onHealthMonitorError(int errorCode);
}
