package ai.velteren.hrv.session;

import ai.velteren.hrv.NativeAdapter;
import ai.velteren.hrv.api.HealthMonitorAspectRatio;
import ai.velteren.hrv.api.HealthMonitorCodes;
import ai.velteren.hrv.api.HealthMonitorDeviceEvaluationSessionListener;
import ai.velteren.hrv.api.HealthMonitorException;
import ai.velteren.hrv.api.HealthMonitorFaceSessionListener;
import ai.velteren.hrv.api.HealthMonitorFingerSessionListener;
import ai.velteren.hrv.api.HealthMonitorSession;
import ai.velteren.hrv.api.HealthMonitorSessionMode;
import ai.velteren.hrv.api.v4.listeners.AlertsListener;
import ai.velteren.hrv.api.v4.listeners.DeviceEvaluationListener;
import ai.velteren.hrv.api.v4.listeners.ImageListener;
import ai.velteren.hrv.api.v4.listeners.VitalSignsListener;
import ai.velteren.hrv.camera.CameraFactory;
import ai.velteren.hrv.camera.CameraPresetsSettings;
import ai.velteren.hrv.camera.ImageRotationInfo;
import ai.velteren.hrv.camera.api.Camera;
import ai.velteren.hrv.dispatcher.MessageDispatcherFactory;
import ai.velteren.hrv.dispatcher.MessageHandler;
import ai.velteren.hrv.dispatcher.logger.MeasurementsLoggerDecorator;
import ai.velteren.hrv.dispatcher.logger.MeasurementsLoggerRppg;
import ai.velteren.hrv.dispatcher.logger.RRILoggerDecorator;
import ai.velteren.hrv.dispatcher.logger.RRILoggerImpl;
import ai.velteren.hrv.dispatcher.processor.DeviceEvaluationProcessorMessageDispatcher;
import ai.velteren.hrv.dispatcher.processor.VitalSignsProcessorMessageDispatcher;
import ai.velteren.hrv.driver.data.CoreDataDriver;
import ai.velteren.hrv.imagemanipulation.ImageManipulatorFactory;
import ai.velteren.hrv.imagemanipulation.api.ImageManipulator;
import ai.velteren.hrv.processor.ProcessorFactory;
import ai.velteren.hrv.processor.api.Processor;
import ai.velteren.hrv.session.api.SessionMessageDispatcher;
import ai.velteren.hrv.session.api.SessionPrerequisites;

import android.content.Context;

/**
 * Builds sessions after writing common metadata to CoreDataDriver. Every create method reads the
 * configurations from NativeAdapter afresh.
 */
public class SessionFactory {

	/**
	 * PPG is used for finger sessions, RPPG for face sessions.
	 */
	public static final int ALGO_TYPE_PPG = 0;
	public static final int ALGO_TYPE_RPPG = 1;
	/**
	 * Inclusive upper bound for a caller-supplied processing time. The lower bound of 20 is in
	 * resolveProcessingTime.
	 */
	private static long maxProcessingTime = 180;

	/**
	 * @param context              views context
	 * @param messageHandler       message handler
	 * @param camera               camera
	 * @param imageManipulator     image manipulator
	 * @param processorType        processor type
	 * @param detectionAlwaysOn    also run detection on idle frames
	 * @param processingTime       processing time
	 * @param orientationFlags     orientations to process, as HealthMonitorSession.ORIENTATION_* bits
	 * @param imageResize          resize images before processing, set for face sessions
	 * @param configurations       session configurations
	 * @return a created session
	 */
	private static HealthMonitorSession createManagedSession(Context context,
	                                                         MessageHandler messageHandler,
	                                                         Camera camera,
	                                                         ImageManipulator imageManipulator,
	                                                         int processorType, boolean detectionAlwaysOn,
	                                                         long processingTime, int orientationFlags,
	                                                         boolean imageResize, SessionConfigurations configurations) {

		VitalSignsProcessorMessageDispatcher processorDispatcher;
		SessionMessageDispatcher messageDispatcher;
		// With logging on, the RRI logger wraps the measurements logger, which wraps
		// messageHandler. The outer decorator serves as both the processor and the session
		// dispatcher.
		if (configurations.isLogResults()) {
			MeasurementsLoggerDecorator messageLogger = new MeasurementsLoggerDecorator(context, new MeasurementsLoggerRppg(),
					messageHandler, messageHandler);
			RRILoggerDecorator rriMessageLogger = new RRILoggerDecorator(new RRILoggerImpl(), messageLogger, messageLogger);
			processorDispatcher = rriMessageLogger;
			messageDispatcher = rriMessageLogger;
		} else {
			processorDispatcher = messageHandler;
			messageDispatcher = messageHandler;
		}

		Processor processor = ProcessorFactory.createProcessor(context, processorDispatcher, imageManipulator, processorType, detectionAlwaysOn, orientationFlags, imageResize, configurations);
		SessionPrerequisites sessionPrerequisites = createPrerequisites(context, configurations);
		// Managed sessions always enable the flash and take stopSessionOnError from the
		// configurations.
		return new ManagedLicensedSessionImpl(processor, camera, messageDispatcher, sessionPrerequisites, true,
				resolveProcessingTime(configurations.getProcessingTime(), processingTime),
				configurations.isStopSessionOnError());
	}

	/**
	 * A positive configured time wins unchecked, so 300 stays 300. A configured -1 or 0 defers to
	 * the provided time, which must lie in 20..180: 60 returns 60, while 10 or 200 throws
	 * HealthMonitorException(7000, 7002).
	 */
	private static long resolveProcessingTime(long configurationProcessingTime, long providedProcessingTime) {
		if (configurationProcessingTime > 0) {
			return configurationProcessingTime;
		}
		if (providedProcessingTime > maxProcessingTime || providedProcessingTime < 20) {
			// HealthMonitorException must be unchecked, since neither this method nor
			// createManagedSession declares it; callers see it from the public create methods.
			throw new HealthMonitorException(7000, HealthMonitorCodes.INITIALIZATION_CODE_INVALID_PROCESSING_TIME_ERROR);
		}
		return providedProcessingTime;
	}


	/**
	 * @param cameraSelection           0 selects the front camera, any other value the back camera
	 * @param context                   views context
	 * @param messageDispatcher         face session listener
	 * @param healthMonitorAspectRatio  set camera preview ratio
	 * @param detectionAlwaysOn         also run detection on idle frames
	 * @param processingTime            processing time
	 * @param imageRotation             image rotation, may be null
	 * @param faceVitalSignsListener    a listener of vital signs
	 * @param imageListener             a listener of image results
	 * @param alertsListener            a listener of alert results
	 * @return a FaceSession
	 */
	public static HealthMonitorSession createFaceSession(int cameraSelection,
	                                                     Context context,
	                                                     HealthMonitorFaceSessionListener messageDispatcher,
	                                                     HealthMonitorAspectRatio healthMonitorAspectRatio,
	                                                     boolean detectionAlwaysOn,
	                                                     long processingTime,
	                                                     ImageRotationInfo.ImageRotation imageRotation,
	                                                     VitalSignsListener faceVitalSignsListener,
	                                                     ImageListener imageListener,
	                                                     AlertsListener alertsListener) throws HealthMonitorException {

		// 15 with a rotation, 3 without; the value goes straight to the processor.
		int orientationFlags = (imageRotation != null) ? 15 : 3;

		// Face metadata always records FACE_FRONT_CAMERA and 30 fps, whichever camera
		// cameraSelection picks.
		CoreDataDriver.commonMetadataSessionMode(HealthMonitorSessionMode.FACE_FRONT_CAMERA);
		CoreDataDriver.commonMetadataCameraLocation(HealthMonitorSessionMode.FACE_FRONT_CAMERA);
		CoreDataDriver.commonMetadataCameraFpsMinMax(30, 30);

		SessionConfigurations configurations = NativeAdapter.resolveSessionConfigurations();
		boolean reportDev = configurations.isReportDevErrors();
		MessageHandler sessionMessageHandler;
		sessionMessageHandler = MessageDispatcherFactory.createFaceDispatcher(messageDispatcher, faceVitalSignsListener, imageListener, alertsListener, reportDev);

		// Face: no finger calibration, GPU RPPG manipulator, image resizing on.
		return createManagedSession(context, sessionMessageHandler,
				createCamera(cameraSelection, context, healthMonitorAspectRatio, false, imageRotation),
				ImageManipulatorFactory.createGpuImageManipulatorRPPG(context),
				ALGO_TYPE_RPPG, detectionAlwaysOn, processingTime, orientationFlags,
				true, configurations);
	}

	/**
	 * @param cameraSelection           0 selects the front camera, any other value the back camera
	 * @param context                   views context
	 * @param messageDispatcher         device evaluation session listener
	 * @param healthMonitorAspectRatio  set camera preview ratio
	 * @param detectionAlwaysOn         also run detection on idle frames
	 * @param processingTime            processing time
	 * @param deviceEvaluationListener  a listener of device evaluation parameters
	 * @param imageListener             a listener of image results
	 * @return a device evaluation session
	 */
	public static HealthMonitorSession createFingerDeviceEvaluationSession(int cameraSelection, Context context,
	                                                                       HealthMonitorDeviceEvaluationSessionListener messageDispatcher,
	                                                                       HealthMonitorAspectRatio healthMonitorAspectRatio,
	                                                                       boolean detectionAlwaysOn,
	                                                                       long processingTime, DeviceEvaluationListener deviceEvaluationListener,
	                                                                       ImageListener imageListener) throws HealthMonitorException {
		// Both finger modes record FINGER_BACK_CAMERA metadata regardless of cameraSelection.
		CoreDataDriver.commonMetadataSessionMode(HealthMonitorSessionMode.FINGER_BACK_CAMERA);
		CoreDataDriver.commonMetadataCameraLocation(HealthMonitorSessionMode.FINGER_BACK_CAMERA);
		CoreDataDriver.commonMetadataCameraFpsMinMax(30, 30);

		SessionConfigurations configurations = NativeAdapter.resolveSessionConfigurations();
		DeviceEvaluationProcessorMessageDispatcher deviceEvalDispatcher = MessageDispatcherFactory.createFingerEvaluationDispatcher(messageDispatcher, deviceEvaluationListener, imageListener);
		Processor processor = ProcessorFactory.createFingerEvaluationProcessor(context, deviceEvalDispatcher, detectionAlwaysOn, configurations, 15);
		// Device evaluation skips the logging decorators and resolveProcessingTime, so its
		// processing time has no range check. Processor errors never stop it, since
		// stopSessionOnError is false.
		return new DeviceEvaluationSession(processor, createCamera(cameraSelection, context, healthMonitorAspectRatio, true, null),
				deviceEvalDispatcher, createPrerequisites(context, configurations), true, processingTime, false);
	}

	/**
	 * @param cameraSelection           0 selects the front camera, any other value the back camera
	 * @param context                   views context
	 * @param messageDispatcher         finger session listener
	 * @param healthMonitorAspectRatio  set camera preview ratio
	 * @param detectionAlwaysOn         also run detection on idle frames
	 * @param processingTime            processing time
	 * @param fingerVitalSignsListener  a listener of vital signs
	 * @param imageListener             a listener of image results
	 * @param alertsListener            a listener of alert results
	 * @return a FingerSession
	 */
	public static HealthMonitorSession createFingerSession(int cameraSelection,
	                                                       Context context,
	                                                       HealthMonitorFingerSessionListener messageDispatcher,
	                                                       HealthMonitorAspectRatio healthMonitorAspectRatio,
	                                                       boolean detectionAlwaysOn,
	                                                       long processingTime, VitalSignsListener fingerVitalSignsListener,
	                                                       ImageListener imageListener, AlertsListener alertsListener) throws HealthMonitorException {
		int orientationFlags = 15;

		CoreDataDriver.commonMetadataSessionMode(HealthMonitorSessionMode.FINGER_BACK_CAMERA);
		CoreDataDriver.commonMetadataCameraLocation(HealthMonitorSessionMode.FINGER_BACK_CAMERA);
		CoreDataDriver.commonMetadataCameraFpsMinMax(30, 30);

		SessionConfigurations configurations = NativeAdapter.resolveSessionConfigurations();
		boolean reportDev = configurations.isReportDevErrors();
		MessageHandler sessionMessageHandler;
		sessionMessageHandler = MessageDispatcherFactory.createFingerDispatcher(messageDispatcher, fingerVitalSignsListener, imageListener, alertsListener, reportDev);

		// Finger: finger calibration on, no image rotation, GPU PPG manipulator, image resizing off,
		// all four orientations (15).
		return createManagedSession(context, sessionMessageHandler,
				createCamera(cameraSelection, context, healthMonitorAspectRatio, true, null),
				ImageManipulatorFactory.createGpuImageManipulatorPPG(context),
				ALGO_TYPE_PPG, detectionAlwaysOn, processingTime, orientationFlags, false, configurations);
	}


	/**
	 * @param cameraSelection           0 selects the front camera, any other value the back camera
	 * @param context                   context
	 * @param healthMonitorAspectRatio  set camera preview ratio
	 * @param fingerCalibrationActive   finger calibration flag
	 * @param imageRotation             image rotation, may be null
	 * @return a Camera
	 */
	private static Camera createCamera(int cameraSelection, Context context, HealthMonitorAspectRatio healthMonitorAspectRatio, boolean fingerCalibrationActive, ImageRotationInfo.ImageRotation imageRotation) throws HealthMonitorException {
		Camera.CameraFacing cameraFacing;
		CameraPresetsSettings cameraPresetsSettings;
		// The preset index runs opposite to cameraSelection: 0 gives the front camera with preset
		// 1, and any other value gives the back camera with preset 0.
		if (cameraSelection == 0) {
			cameraPresetsSettings = NativeAdapter.resolveCameraPresetSettings(1);
			cameraFacing = Camera.CameraFacing.FRONT;
		} else {
			cameraPresetsSettings = NativeAdapter.resolveCameraPresetSettings(0);
			cameraFacing = Camera.CameraFacing.BACK;
		}

		return CameraFactory.create(context, healthMonitorAspectRatio, cameraFacing, fingerCalibrationActive, imageRotation, cameraPresetsSettings);
	}

	/**
	 * @param context       context
	 * @param configuration configuration
	 * @return a session prerequisites
	 */
	private static SessionPrerequisites createPrerequisites(Context context, SessionConfigurations configuration) {
		// A negative level is replaced by 20 inside SessionPrerequisitesImpl.
		int minBatteryLevel = configuration.getMinimumBatteryLevel();
		return new SessionPrerequisitesImpl(context, minBatteryLevel);
	}
}
