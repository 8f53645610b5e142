package ai.velteren.hrv.session.api;

import ai.velteren.hrv.api.HealthMonitorSession;

/**
 * The manager's view of a session's state changes.
 */
public interface ManagerSessionListener {

    void onStateChange(ManagedSession session, HealthMonitorSession.SessionState state);
}
