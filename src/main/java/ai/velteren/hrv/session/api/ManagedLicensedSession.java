package ai.velteren.hrv.session.api;

/**
 * Marks a session whose measurements count against the license: the manager updates the license
 * when it starts measuring.
 */
public interface ManagedLicensedSession extends ManagedSession {
}
