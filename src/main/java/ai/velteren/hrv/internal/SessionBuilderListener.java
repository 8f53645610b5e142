package ai.velteren.hrv.internal;

import ai.velteren.hrv.session.api.ManagedSession;

/**
 * Tells the manager how a builder's build ended, so it can track the session or free its slot.
 */
public interface SessionBuilderListener {

    void onSessionBuildSuccess(ManagedSession session);

    void onSessionBuildFailure();
}
