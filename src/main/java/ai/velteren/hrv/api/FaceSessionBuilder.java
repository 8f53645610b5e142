package ai.velteren.hrv.api;

import ai.velteren.hrv.api.v4.listeners.AlertsListener;
import ai.velteren.hrv.api.v4.listeners.ImageListener;
import ai.velteren.hrv.api.v4.listeners.VitalSignsListener;
import ai.velteren.hrv.camera.ImageRotationInfo;

/**
 * Unlike FingerSessionBuilder, the image, alerts and vital-signs setters here declare
 * HealthMonitorException. Combining them with the deprecated withListener may be rejected, either
 * when the setter is called or at build(). The state listener setter is named withStateListener
 * here, but withSessionStateListener in the other builders, so check the name when moving code
 * between session types.
 */
public interface FaceSessionBuilder {

    /**
     * Sets the image listener to be used by the session to send image frames captured by the camera.
     * <p>
     * If {@code withImageListener()},{@code withAlertsListener()} or {@code withVitalSignsListener()} is called,
     * in addition to {@code withListener()}, {@code withListener()} is applied to the most recent call regardless of order.
     *
     * <p>
     * Can throw an {@link HealthMonitorException} if image listener is called in addition to
     * {@code withListener()} with different session generation mechanism.
     *
     * @param listener an instance of the image listener
     * @return the builder
     * @see ImageListener
     */
    FaceSessionBuilder withImageListener(ImageListener listener) throws HealthMonitorException;

    /**
     * Sets the alerts listener to be used by the session to send alerts during measurement.
     * <p>
     * If {@code withImageListener()},{@code withAlertsListener()} or {@code withVitalSignsListener()} is called,
     * in addition to {@code withListener()}, {@code withListener()} is applied to the most recent call regardless of order.
     *
     * <p>
     * Can throw an {@link HealthMonitorException} if alert listener is called in addition to
     * {@code withListener()} with different session generation mechanism.
     *
     * @param listener an instance of the alerts listener
     * @return the builder
     * @see AlertsListener
     */
    FaceSessionBuilder withAlertsListener(AlertsListener listener) throws HealthMonitorException;

    /**
     * Sets the vital signs listener to be used by the session to send any available vital sign result during measurement.
     * <p>
     * If {@code withImageListener()},{@code withAlertsListener()} or {@code withVitalSignsListener()} is called,
     * in addition to {@code withListener()}, {@code withListener()} is applied to the most recent call regardless of order.
     *
     * <p>
     * Can throw an {@link HealthMonitorException} if vital sign listener is called in addition to
     * {@code withListener()} with different session generation mechanism.
     *
     * @param listener an instance of the vital signs listener
     * @return the builder
     * @see VitalSignsListener
     */
    FaceSessionBuilder withVitalSignsListener(VitalSignsListener listener) throws HealthMonitorException;

    /**
     * Sets a state listener to be used by the session
     *
     * @param listener an instance of the state listener
     * @return the builder
     */
    FaceSessionBuilder withStateListener(HealthMonitorSession.StateListener listener);

    /**
     * Sets a face session listener to be used by the session
     * <p>
     * If {@code withImageListener()},{@code withAlertsListener()} or {@code withVitalSignsListener()} is called,
     * in addition to {@code withListener()}, {@code withListener()} is applied to the most recent call regardless of order.
     * <p>
     * If called, other listener setters: {@code withImageListener(ImageListener listener), withAlertsListener(AlertsListener listener),}
     * {@code withVitalSignsListener(VitalSignsListener listener)} which should be used to pass the corresponding listeners
     * will be ignored.
     * <p>
     * <p>NOTE: @Deprecated.</p>
     *
     * @param listener an instance of the session listener
     * @return the builder
     * @throws HealthMonitorException if the listener cannot be combined with the other listeners set on the builder
     * @see HealthMonitorFaceSessionListener
     */
    @Deprecated
    FaceSessionBuilder withListener(HealthMonitorFaceSessionListener listener) throws HealthMonitorException;

    /**
     * Allow overriding image rotation information according to the given arg.
     *
     * @param imageRotation - Image rotation
     * @return the builder
     * @see ImageRotationInfo.ImageRotation
     */
    FaceSessionBuilder withImageRotation(ImageRotationInfo.ImageRotation imageRotation);

    /**
     * FingerSessionBuilder has the same setter. Keep the meaning of the flag the same in both
     * builders.
     */
    FaceSessionBuilder withDetectionAlwaysOn(boolean value);

    /**
     * Create a new face session.
     *
     * @return an instance of the new face session
     * @throws HealthMonitorException if the session cannot be created
     */
    HealthMonitorSession build() throws HealthMonitorException;

}
