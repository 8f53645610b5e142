/*
 * Combines the base session behaviour with the ManagedLicensedSession interface and adds no
 * members. The constructor forwards each argument unchanged, so the camera opens and the
 * processing thread starts during construction, as in the base class.
 */
package ai.velteren.hrv.session;

import ai.velteren.hrv.camera.api.Camera;
import ai.velteren.hrv.processor.api.Processor;
import ai.velteren.hrv.session.api.ManagedLicensedSession;
import ai.velteren.hrv.session.api.SessionMessageDispatcher;
import ai.velteren.hrv.session.api.SessionPrerequisites;

class ManagedLicensedSessionImpl extends ManagedSessionImpl implements ManagedLicensedSession {

	ManagedLicensedSessionImpl(Processor processor, Camera camera, SessionMessageDispatcher messageDispatcher, SessionPrerequisites prerequisites, boolean isFlashEnabled, long processingTime, boolean stopSessionOnError) {
		super(processor, camera, messageDispatcher, prerequisites, isFlashEnabled, processingTime, stopSessionOnError);
	}
}
