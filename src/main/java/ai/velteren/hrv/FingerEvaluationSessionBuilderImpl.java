package ai.velteren.hrv;

import ai.velteren.hrv.api.DeviceEvaluationSessionBuilder;
import ai.velteren.hrv.api.HealthMonitorAspectRatio;
import ai.velteren.hrv.api.HealthMonitorCodes;
import ai.velteren.hrv.api.HealthMonitorDeviceEvaluationSessionListener;
import ai.velteren.hrv.api.HealthMonitorException;
import ai.velteren.hrv.api.HealthMonitorSession;
import ai.velteren.hrv.api.v4.listeners.DeviceEvaluationListener;
import ai.velteren.hrv.api.v4.listeners.ImageListener;
import ai.velteren.hrv.internal.SessionBuilderListener;
import ai.velteren.hrv.session.SessionFactory;
import ai.velteren.hrv.session.api.ManagedSession;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a finger device-evaluation session. Unlike the other builders it takes no processing
 * time, and it exposes no aspect-ratio or detection options.
 */
class FingerEvaluationSessionBuilderImpl implements DeviceEvaluationSessionBuilder {

    private final List<HealthMonitorSession.StateListener> stateListeners;

    private final Context context;
    private final SessionBuilderListener buildListener;

    private HealthMonitorDeviceEvaluationSessionListener sessionListener;
    private DeviceEvaluationListener evaluationListener;
    private ImageListener imageListener;


    public FingerEvaluationSessionBuilderImpl(Context context, SessionBuilderListener builderListener) {
        this.context = context;
        stateListeners = new ArrayList<>();
        buildListener = builderListener;
    }

    @Override
    public HealthMonitorSession build() throws HealthMonitorException {

        try {

            // The aspect ratio, detection flag and processing time are fixed here rather than taken
            // from setters.
            HealthMonitorSession session = SessionFactory.createFingerDeviceEvaluationSession(1,
                                                                                        context,
                                                                                        sessionListener,
                                                                                        HealthMonitorAspectRatio.AR_4X3,
                                                                                        false,
                                                                                        10L,
                                                                                              evaluationListener,
                                                                                              imageListener);

            // State listeners are attached after creation, in insertion order. Duplicates are
            // attached again.
            for(HealthMonitorSession.StateListener listener : stateListeners) {
                session.addStateListener(listener);
            }

            // The session becomes tracked by the manager only on success. It is cast to
            // ManagedSession, not ManagedLicensedSession.
            if(buildListener != null){
                buildListener.onSessionBuildSuccess((ManagedSession) session);
            }

            return session;

        } catch (HealthMonitorException e) {

            // This releases the slot reserved when the builder was created, then rethrows.
            if(buildListener != null){
                buildListener.onSessionBuildFailure();
            }

            throw e;
        }
    }

    @Override
    public DeviceEvaluationSessionBuilder withListener(HealthMonitorDeviceEvaluationSessionListener listener) {
        sessionListener = listener;
        checkListeners();
        return this;
    }

    @Override
    public DeviceEvaluationSessionBuilder withDeviceEvaluationListener(DeviceEvaluationListener listener){
        evaluationListener = listener;
        checkListeners();
        return this;
    }

    @Override
    public DeviceEvaluationSessionBuilder withImageListener(ImageListener listener){
        imageListener = listener;
        checkListeners();
        return this;
    }

    @Override
    public DeviceEvaluationSessionBuilder withSessionStateListener(HealthMonitorSession.StateListener listener) {
        stateListeners.add(listener);
        return this;
    }


    /**
     * Throws as soon as the general listener coexists with either the image or the evaluation
     * listener. Because every listener setter runs it, the order of calls doesn't matter.
     */
    private void checkListeners() throws HealthMonitorException {

        // the general session listener can't be combined with the specific listeners
        if (sessionListener != null && (imageListener != null || evaluationListener != null)) {
            throw new HealthMonitorException(7000, HealthMonitorCodes.INITIALIZATION_CODE_SESSION_LISTENERS_MISMATCH);
        }
    }
}
