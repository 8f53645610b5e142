package ai.velteren.hrv;

import ai.velteren.hrv.api.FingerSessionBuilder;
import ai.velteren.hrv.api.HealthMonitorAspectRatio;
import ai.velteren.hrv.api.HealthMonitorCodes;
import ai.velteren.hrv.api.HealthMonitorException;
import ai.velteren.hrv.api.HealthMonitorFingerSessionListener;
import ai.velteren.hrv.api.HealthMonitorSession;
import ai.velteren.hrv.api.v4.listeners.AlertsListener;
import ai.velteren.hrv.api.v4.listeners.ImageListener;
import ai.velteren.hrv.api.v4.listeners.VitalSignsListener;
import ai.velteren.hrv.internal.SessionBuilderListener;
import ai.velteren.hrv.session.SessionFactory;
import ai.velteren.hrv.session.api.ManagedLicensedSession;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the options for one finger session and passes them to SessionFactory on build(). Every
 * with* method returns this for chaining.
 */
class FingerSessionBuilderImpl implements FingerSessionBuilder {

    private final List<HealthMonitorSession.StateListener> stateListeners;

    private final long processingTime;
    private final Context context;
    private final SessionBuilderListener buildListener;

    /**
     * Always 4:3; there is no setter for it.
     */
    private final HealthMonitorAspectRatio aspectRatio = HealthMonitorAspectRatio.AR_4X3;
    private boolean detectionAlwaysOn;
    private HealthMonitorFingerSessionListener sessionListener;
    private VitalSignsListener vitalSignsListener;
    private ImageListener imageListener;
    private AlertsListener alertsListener;

    public FingerSessionBuilderImpl(Context context, long processingTime, SessionBuilderListener builderListener) {
        this.context = context;
        stateListeners = new ArrayList<>();
        this.processingTime = processingTime;
        buildListener = builderListener;
    }

    @Override
    public HealthMonitorSession build() throws HealthMonitorException {

        try {

            HealthMonitorSession session = SessionFactory.createFingerSession(1,
                                                                                        context,
                                                                                        sessionListener,
                                                                                        aspectRatio,
                                                                                        detectionAlwaysOn,
                                                                                        processingTime,
                                                                                        vitalSignsListener,
                                                                                        imageListener,
                                                                                        alertsListener);

            // State listeners are attached after the session exists, in the order added. A
            // listener added twice is attached twice.
            for(HealthMonitorSession.StateListener listener : stateListeners) {
                session.addStateListener(listener);
            }

            // The manager tracks the session and receives its state changes only after this call,
            // that is, only for successful builds.
            if(buildListener != null){
                buildListener.onSessionBuildSuccess((ManagedLicensedSession)session);
            }

            return session;

        } catch (HealthMonitorException e) {

            // Releases the slot the manager reserved when this builder was created, then rethrows
            // the same exception.
            if(buildListener != null){
                buildListener.onSessionBuildFailure();
            }

            throw e;
        }
    }

    @Override
    public FingerSessionBuilder withListener(HealthMonitorFingerSessionListener listener) {
        sessionListener = listener;
        // Checked on each listener setter, so a conflict surfaces on the call that creates it,
        // whichever side is set first.
        checkListeners();
        return this;
    }

    @Override
    public FingerSessionBuilder withVitalSignsListener(VitalSignsListener listener){
        vitalSignsListener = listener;
        checkListeners();
        return this;
    }

    @Override
    public FingerSessionBuilder withImageListener(ImageListener listener){
        imageListener = listener;
        checkListeners();
        return this;
    }

    @Override
    public FingerSessionBuilder withAlertsListener(AlertsListener listener){
        alertsListener = listener;
        checkListeners();
        return this;
    }

    @Override
    public FingerSessionBuilder withDetectionAlwaysOn(boolean detectionOn){
        detectionAlwaysOn = detectionOn;
        return this;
    }

    @Override
    public FingerSessionBuilder withSessionStateListener(HealthMonitorSession.StateListener listener) {
        stateListeners.add(listener);
        return this;
    }

    /**
     * Throws when the general listener is combined with any specific listener. A null general
     * listener always passes.
     */
    private void checkListeners() throws HealthMonitorException {

        // the general session listener can't be combined with the specific listeners
        if (sessionListener != null && (imageListener != null || vitalSignsListener != null || alertsListener != null)) {
            throw new HealthMonitorException(7000, HealthMonitorCodes.INITIALIZATION_CODE_SESSION_LISTENERS_MISMATCH);
        }
    }
}
