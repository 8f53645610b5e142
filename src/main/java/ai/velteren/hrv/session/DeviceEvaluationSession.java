/*
 * Device evaluation session that reuses the base session's whole state machine and changes only
 * how a user stop ends a measurement.
 */
package ai.velteren.hrv.session;

import ai.velteren.hrv.camera.api.Camera;
import ai.velteren.hrv.processor.api.Processor;
import ai.velteren.hrv.session.api.SessionMessageDispatcher;
import ai.velteren.hrv.session.api.SessionPrerequisites;

class DeviceEvaluationSession extends ManagedSessionImpl {

	DeviceEvaluationSession(Processor processor, Camera camera,
	                        SessionMessageDispatcher messageDispatcher,
	                        SessionPrerequisites prerequisites,
	                        boolean isFlashEnabled, long processingTime,
	                        boolean stopSessionOnError) {
		super(processor, camera, messageDispatcher,
				prerequisites, isFlashEnabled, processingTime,
				stopSessionOnError);
	}

	@Override
	public void stop() throws IllegalStateException {
		// Passes clean = false, so the processor gets stop(false) through message 2, where the
		// base stop() sends message 1 and stop(true). A STARTING session still just returns to
		// ACTIVE.
		stopSession(false);
	}
}
