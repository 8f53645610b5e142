package ai.velteren.hrv.api;

import ai.velteren.hrv.api.v4.listeners.AlertsListener;
import ai.velteren.hrv.api.v4.listeners.ImageListener;
import ai.velteren.hrv.api.v4.listeners.VitalSignsListener;

/**
 * Unlike FaceSessionBuilder, none of these setters declares HealthMonitorException. withListener
 * is not marked deprecated here, and there is no image rotation setter.
 */
public interface FingerSessionBuilder {
    /**
     * Sets the image listener to be used by the session to send image frames captured by the camera.
     * <p>
     * If {@code withImageListener()},{@code withAlertsListener()} or {@code withVitalSignsListener()}
     * is called, in addition to {@code withListener()}, {@code withListener()} is applied to the
     * most recent call regardless of order.
     *
     * @param listener an instance of the image listener
     * @return the builder
     * @see ImageListener
     */
    FingerSessionBuilder withImageListener(ImageListener listener);

    /**
     * Sets the alerts listener to be used by the session to send alerts during measurement.
     * <p>
     * If {@code withImageListener()},{@code withAlertsListener()} or {@code withVitalSignsListener()}
     * is called, in addition to {@code withListener()}, {@code withListener()} is applied to the
     * most recent call regardless of order.
     *
     * @param listener an instance of the alerts listener
     * @return the builder
     * @see AlertsListener
     */
    FingerSessionBuilder withAlertsListener(AlertsListener listener);

    /**
     * Sets the vital signs listener to be used by the session to send any available vital sign result during measurement.
     * <p>
     * If {@code withImageListener()},{@code withAlertsListener()} or {@code withVitalSignsListener()}
     * is called, in addition to {@code withListener()}, {@code withListener()} is applied to the
     * most recent call regardless of order.
     *
     * @param listener an instance of the vital signs listener
     * @return the builder
     * @see VitalSignsListener
     */
    FingerSessionBuilder withVitalSignsListener(VitalSignsListener listener);

    /**
     * Sets a state listener. It is recommended to set it in order to monitor the session state.
     *
     * @param listener an instance of the state listener
     * @return the builder
     */
    FingerSessionBuilder withSessionStateListener(HealthMonitorSession.StateListener listener);

    /**
     * Sets a finger session listener to be used by the session
     * <p>
     * If {@code withImageListener()},{@code withAlertsListener()} or {@code withVitalSignsListener()}
     * is called, in addition to {@code withListener()}, {@code withListener()} is applied to the
     * most recent call regardless of order.
     *
     * @param listener an instance of the session listener
     * @return the builder
     * @see HealthMonitorFingerSessionListener
     */
    FingerSessionBuilder withListener(HealthMonitorFingerSessionListener listener);

    /**
     * Mirrors FaceSessionBuilder.withDetectionAlwaysOn. Change both together.
     */
    FingerSessionBuilder withDetectionAlwaysOn(boolean value);

    /**
     * Create a new finger session.
     *
     * @return an instance of the new finger session
     */
    HealthMonitorSession build() throws HealthMonitorException;
}
