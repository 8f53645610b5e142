package ai.velteren.hrv.session.api;

import ai.velteren.hrv.api.HealthMonitorSession;

/**
 * A session the manager tracks: it reports its state changes to the manager's listener.
 */
public interface ManagedSession extends HealthMonitorSession {

    void setManagedSessionListener(ManagerSessionListener managedSessionListener);
}
