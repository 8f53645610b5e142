package ai.velteren.hrv;

import ai.velteren.hrv.api.FaceSessionBuilder;
import ai.velteren.hrv.api.HealthMonitorAspectRatio;
import ai.velteren.hrv.api.HealthMonitorCodes;
import ai.velteren.hrv.api.HealthMonitorException;
import ai.velteren.hrv.api.HealthMonitorFaceSessionListener;
import ai.velteren.hrv.api.HealthMonitorSession;
import ai.velteren.hrv.api.v4.listeners.AlertsListener;
import ai.velteren.hrv.api.v4.listeners.ImageListener;
import ai.velteren.hrv.api.v4.listeners.VitalSignsListener;
import ai.velteren.hrv.camera.ImageRotationInfo;
import ai.velteren.hrv.internal.SessionBuilderListener;
import ai.velteren.hrv.session.SessionFactory;
import ai.velteren.hrv.session.api.ManagedLicensedSession;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the options for one face session and passes them to SessionFactory on build(). Every
 * with* method returns this, so calls can be chained.
 */
class FaceSessionBuilderImpl implements FaceSessionBuilder {

    private final List<HealthMonitorSession.StateListener> stateListeners;

    private final long processingTime;
    private final Context context;
    private final SessionBuilderListener buildListener;

    /**
     * The aspect ratio is always 4:3, since no setter changes it.
     */
    private final HealthMonitorAspectRatio aspectRatio = HealthMonitorAspectRatio.AR_4X3;
    private boolean detectionAlwaysOn;
    private HealthMonitorFaceSessionListener sessionListener;
    private VitalSignsListener vitalSignsListener;
    private ImageListener imageListener;
    private AlertsListener alertsListener;
    private ImageRotationInfo.ImageRotation imageRotation;

    public FaceSessionBuilderImpl(Context context, long processingTime, SessionBuilderListener builderListener) {
        this.context = context;
        stateListeners = new ArrayList<>();
        this.processingTime = processingTime;
        buildListener = builderListener;
    }

    @Override
    public HealthMonitorSession build() throws HealthMonitorException {

        try {

            HealthMonitorSession session = SessionFactory.createFaceSession(0,
                                                                            context,
                                                                            sessionListener,
                                                                            aspectRatio,
                                                                            detectionAlwaysOn,
                                                                            processingTime,
                                                                            imageRotation,
                                                                            vitalSignsListener,
                                                                            imageListener,
                                                                            alertsListener);

            // State listeners are attached only once the session exists, in the order they were
            // added. A listener added twice is attached twice.
            for(HealthMonitorSession.StateListener listener : stateListeners) {
                session.addStateListener(listener);
            }

            // The manager starts tracking the session and receiving its state changes only from
            // this call, so it sees only sessions whose build succeeded.
            if(buildListener != null){
                buildListener.onSessionBuildSuccess((ManagedLicensedSession)session);
            }

            return session;

        } catch (HealthMonitorException e) {

            // This lets the manager release the slot it reserved when this builder was created.
            // The exception is then rethrown to the caller unchanged.
            if(buildListener != null){
                buildListener.onSessionBuildFailure();
            }

            throw e;
        }
    }

    @Override
    public FaceSessionBuilder withListener(HealthMonitorFaceSessionListener listener) {
        sessionListener = listener;
        // The conflict is checked in each setter, so it is reported by whichever call completes
        // the conflicting pair, in either order.
        checkListeners();
        return this;
    }

    @Override
    public FaceSessionBuilder withVitalSignsListener(VitalSignsListener listener){
        vitalSignsListener = listener;
        checkListeners();
        return this;
    }

    @Override
    public FaceSessionBuilder withImageListener(ImageListener listener){
        imageListener = listener;
        checkListeners();
        return this;
    }

    @Override
    public FaceSessionBuilder withAlertsListener(AlertsListener listener){
        alertsListener = listener;
        checkListeners();
        return this;
    }

    @Override
    public FaceSessionBuilder withDetectionAlwaysOn(boolean detectionOn){
        detectionAlwaysOn = detectionOn;
        return this;
    }

    @Override
    public FaceSessionBuilder withImageRotation(ImageRotationInfo.ImageRotation imageRotation) {
        this.imageRotation = imageRotation;
        return this;
    }

    @Override
    public FaceSessionBuilder withStateListener(HealthMonitorSession.StateListener listener) {
        stateListeners.add(listener);
        return this;
    }

    /**
     * This throws when the general listener is set together with any specific one. A null general
     * listener never conflicts.
     */
    private void checkListeners() throws HealthMonitorException {

        // the general session listener can't be combined with the specific listeners
        if (sessionListener != null && (imageListener != null || vitalSignsListener != null || alertsListener != null)) {
            throw new HealthMonitorException(7000, HealthMonitorCodes.INITIALIZATION_CODE_SESSION_LISTENERS_MISMATCH);
        }
    }
}
