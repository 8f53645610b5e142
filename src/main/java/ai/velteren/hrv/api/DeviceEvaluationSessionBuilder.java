package ai.velteren.hrv.api;

import ai.velteren.hrv.api.v4.listeners.DeviceEvaluationListener;
import ai.velteren.hrv.api.v4.listeners.ImageListener;

/**
 * withListener takes the deprecated HealthMonitorDeviceEvaluationSessionListener, which bundles
 * the result callback and the image callback. withDeviceEvaluationListener and withImageListener
 * provide those two callbacks separately. The state listener is independent of both.
 */
public interface DeviceEvaluationSessionBuilder {

    /**
     * Sets the image listener to be used by the session to send image frames captured by the camera. It is recommended
     * to set it if the app needs to display captured image frames.
     *
     * @param listener an instance of the image listener
     * @return the builder
     */
    DeviceEvaluationSessionBuilder withImageListener(ImageListener listener);

    /**
     * Sets a session state listener. It is recommended to set it in order to monitor the session state.
     *
     * @param sessionStateListener an instance of the state listener
     * @return the builder
     */
    DeviceEvaluationSessionBuilder withSessionStateListener(HealthMonitorSession.StateListener sessionStateListener);

    /**
     * Sets a device evaluation listener to be used by the session to report the result of the device evaluation.
     *
     * @param listener an instance of the device evaluation listener
     * @return the builder
     */
    DeviceEvaluationSessionBuilder withDeviceEvaluationListener(DeviceEvaluationListener listener);

    /**
     * Sets a device evaluation session listener to be used by the session.
     *
     * @param listener an instance of the device evaluation session listener
     * @return the builder
     * @see HealthMonitorDeviceEvaluationSessionListener
     */
    DeviceEvaluationSessionBuilder withListener(HealthMonitorDeviceEvaluationSessionListener listener);

    /**
     * Create a new device evaluation session.
     *
     * @return an instance of the new device evaluation session
     */
    HealthMonitorSession build() throws HealthMonitorException;
}
