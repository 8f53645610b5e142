/*
 * Runs one camera measurement session. The constructor opens the camera and starts a processing
 * HandlerThread. Each frame is converted by the processor on the camera callback, then queued to
 * that thread, whose handler calls process or processIdle. State goes INIT, then ACTIVE once the
 * camera opens, STARTING on start(), MEASURING once the processor starts on the first frame after
 * the camera time reset, STOPPING, and back to ACTIVE when the processor reports it stopped.
 * terminate ends in TERMINATED. Every change is made under stateLock and announced to the managed
 * listener and then to each state listener.
 */
package ai.velteren.hrv.session;

import ai.velteren.hrv.api.HealthMonitorCodes;
import ai.velteren.hrv.api.HealthMonitorException;
import ai.velteren.hrv.api.HealthMonitorSession.SessionState;
import ai.velteren.hrv.api.HealthMonitorSession.StateListener;
import ai.velteren.hrv.api.v4.alerts.ErrorData;
import ai.velteren.hrv.api.v4.alerts.WarningData;
import ai.velteren.hrv.camera.CapturedImageData;
import ai.velteren.hrv.camera.api.Camera;
import ai.velteren.hrv.processor.BitmapImageData;
import ai.velteren.hrv.processor.api.Processor;
import ai.velteren.hrv.session.api.ManagedSession;
import ai.velteren.hrv.session.api.ManagerSessionListener;
import ai.velteren.hrv.session.api.SessionMessageDispatcher;
import ai.velteren.hrv.session.api.SessionPrerequisites;

import android.graphics.Bitmap;
import android.media.Image;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Pair;
import android.util.Size;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

class ManagedSessionImpl implements ManagedSession, Camera.HealthMonitorCameraListener, Processor.HealthMonitorProcessorListener {

	private final Processor processor;
	private final Camera camera;
	private final SessionMessageDispatcher messageDispatcher;
	private final List<StateListener> stateListeners;
	private final SessionPrerequisites prerequisites;
	protected boolean flashEnabled;
	/**
	 * Seconds; scheduleTimeout multiplies this by 1000, so 60 gives a 60000 ms delay.
	 */
	private final long measurementTimeoutSeconds;
	private final boolean stopSessionOnError;

	private SessionState state;

	private HandlerThread processingThread;
	private Handler processingHandler;
	/**
	 * Last size the camera reported; the processing thread passes it with every frame.
	 */
	private Size previewSize;
	/**
	 * Created anew by each start() on the calling thread's Looper, so that thread must have one;
	 * the timeout runs on that thread.
	 */
	private Handler timeoutHandler;
	/**
	 * False from start() until a frame with timestamp below 0.01 starts the processor; while
	 * false, queued frames are dropped on the processing thread. True at first, so frames before
	 * any start go to processIdle.
	 */
	private boolean sendingFrames = true;

	private final Object stateLock = new Object();

	ManagedSessionImpl(Processor processor, Camera camera, SessionMessageDispatcher messageDispatcher, SessionPrerequisites prerequisites, boolean isFlashEnabled, long measurementTimeoutSeconds, boolean stopSessionOnError) throws HealthMonitorException {
		this.processor = processor;
		this.camera = camera;
		this.messageDispatcher = messageDispatcher;
		this.stateListeners = new ArrayList<>();
		this.prerequisites = prerequisites;
		this.flashEnabled = isFlashEnabled;
		this.measurementTimeoutSeconds = measurementTimeoutSeconds;
		this.stopSessionOnError = stopSessionOnError;

		// managedSessionListener is still null here, so this INIT change reaches no listener.
		setState(SessionState.INIT);
		processor.setListener(this);
		startCapture();
	}

	/**
	 * Pending frame and stop messages are discarded before the thread quits, and a pending timeout
	 * is cancelled.
	 */
	private void releaseProcessing() {
		if (processingHandler != null) {
			processingHandler.removeCallbacksAndMessages(null);
			processingHandler = null;
		}

		if (processingThread != null) {
			processingThread.quit();
			processingThread = null;
		}

		cancelTimeout();
	}

	/**
	 * Setting the current state again notifies no one; listeners run on the caller's thread while
	 * the lock is held.
	 */
	private void setState(SessionState newState) {
		synchronized (stateLock) {
			if (newState == state) {
				return;
			}
			state = newState;
			if (managedSessionListener != null) {
				managedSessionListener.onStateChange(this, newState);
			}
			for (StateListener listener : stateListeners) {
				if (listener != null) {
					listener.onStateChange(this, newState);
				}
			}
		}
	}

	private void startCapture() {
		processingThread = new HandlerThread("ImageProcessingThread");
		processingThread.start();
		// getLooper waits until the started thread has its Looper ready.
		processingHandler = new ImageProcessingHandler(this, processingThread.getLooper());
		camera.setListener(this);
		camera.open();
	}

	private void resetCamera() {
		camera.reset();
		// Turns the torch off that start() may have turned on.
		camera.setFlashState(false);
	}

	/**
	 * Setting sendingFrames keeps onImageAvailable from calling this again, so the processor starts
	 * at most once per start(). A failed start returns to ACTIVE, and only code 5001 is reported.
	 */
	private void startProcessor() {
		sendingFrames = true; // Start sending frames to the processor after it started its work
		try {
			processor.start();
			setState(SessionState.MEASURING);
		} catch (HealthMonitorException e) {
			setState(SessionState.ACTIVE);
			if (e.getErrorCode() == 5001) {
				messageDispatcher.onSessionError(new ErrorData(5000, e.getErrorCode()));
			}
		}
	}

	private void scheduleTimeout() {
		// The timeout acts only if the session is still MEASURING, and then stops cleanly with
		// message 1.
		timeoutHandler = new Handler();
		timeoutHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (getState() == SessionState.MEASURING) {
					stopSession(true);
				}
			}
		}, measurementTimeoutSeconds * 1000);
	}

	private void cancelTimeout() {
		if (timeoutHandler != null) {
			timeoutHandler.removeCallbacksAndMessages(null);
		}
		timeoutHandler = null;
	}

	/**
	 * From STARTING the processor was never started, so the session just goes back to ACTIVE with
	 * frames flowing to processIdle again. A MEASURING session goes to STOPPING, and the stop is
	 * queued behind pending frames. ACTIVE then comes from onProcessorStopped. States other than
	 * these two and TERMINATED are ignored.
	 */
	protected void stopSession(boolean clean) {
		if (getState() == SessionState.TERMINATED) {
			throw new IllegalStateException("Session is in TERMINATED state");
		}

		if (getState() == SessionState.STARTING) {
			sendingFrames = true;
			setState(SessionState.ACTIVE);
			resetCamera();
			cancelTimeout();
			return;
		}

		if (getState() != SessionState.MEASURING) {
			return;
		}

		setState(SessionState.STOPPING);

		resetCamera();
		cancelTimeout();

		if (processingHandler != null) {
			// Message 1 stops the processor with clean = true, message 2 with clean = false
			processingHandler.sendEmptyMessage(clean ? 1 : 2);
		} else {
			// processingHandler is null only after releaseProcessing, so the processor is stopped
			// directly on this thread.
			processor.stop(false);
		}
	}

	@Override
	public void addStateListener(StateListener listener) {
		if (listener == null) {
			return;
		}

		synchronized (stateLock) {
			stateListeners.add(listener);
			// A new listener receives the current state at once.
			listener.onStateChange(this, getState());
		}
	}

	@Override
	public SessionState getState() {
		synchronized (stateLock) {
			return state;
		}
	}

	@Override
	public void onCameraError(int errorType) {
		// A torch shutdown matters only while measuring; any other camera error stops the session
		// and is reported under 1000.
		if (errorType == HealthMonitorCodes.DEVICE_CODE_TORCH_SHUT_DOWN_ERROR && getState() != SessionState.MEASURING) {
			return;
		}
		stopSession(false);
		messageDispatcher.onSessionError(new ErrorData(1000, errorType));
	}

	@Override
	public void onCameraStateChange(Camera.CameraState cameraState) {
		if (getState() != SessionState.TERMINATING && getState() != SessionState.TERMINATED) {
			// Any state short of TERMINATING or TERMINATED becomes ACTIVE when the camera reports
			// OPENED.
			if (cameraState == Camera.CameraState.OPENED) {
				setState(SessionState.ACTIVE);
			}
		}
	}

	@Override
	public void onImageAvailable(Image image, CapturedImageData metaData) {
		if (image == null || metaData == null) {
			return;
		}

		Pair<Integer, Bitmap> results = processor.prepareImage(image, metaData);
		int warningErrorCode = results.first;
		Bitmap bitmap = results.second;

		// A null bitmap means the processor rejected the frame; the image is still closed.
		if (bitmap == null) {
			image.close();
			return;
		}

		// Start the processor with the first frame after the camera time was reset
		if (!sendingFrames && metaData.getTimestamp() < 0.01) {
			startProcessor();
		}

		// The orientation warning frame is not queued, though the processor may just have been
		// started by it.
		if (warningErrorCode == 41001) {
			messageDispatcher.onSessionWarning(new WarningData(6000, HealthMonitorCodes.MEASUREMENT_CODE_UNSUPPORTED_ORIENTATION_WARNING));
			image.close();
			return;
		}

		BitmapImageData bitmapImageData = new BitmapImageData(bitmap, metaData);
		Message msg = new Message();
		// what = 0 marks a frame, which lets start() drop frames queued before it with
		// removeMessages(0).
		msg.what = 0;
		msg.obj = bitmapImageData;
		processingHandler.sendMessage(msg);

		image.close();
	}

	@Override
	public void onPreviewSizeChanged(Size size) {
		previewSize = size;
	}

	@Override
	public void onProcessorError(ErrorData errorData) {
		// Here the error only stops the session, and only when stopSessionOnError is set.
		if (stopSessionOnError) {
			stopSession(false);
		}
	}

	@Override
	public void onProcessorStopped() {
		// A stop reported in any other state, such as STARTING or ACTIVE, changes nothing.
		if (getState() == SessionState.MEASURING || getState() == SessionState.STOPPING) {
			setState(SessionState.ACTIVE);
			cancelTimeout();
			resetCamera();
		}
	}

	@Override
	public void onProcessorWarning(WarningData warningData) {
	}

	@Override
	public void removeStateListener(StateListener listener) {
		synchronized (stateLock) {
			ListIterator<StateListener> listenerListIterator = stateListeners.listIterator();
			while (listenerListIterator.hasNext()) {
				// Removes every entry equal to the listener; entries are never null because
				// addStateListener ignores null.
				if (listenerListIterator.next().equals(listener)) {
					listenerListIterator.remove();
				}
			}
		}
	}

	/**
	 * Notified before the state listeners on each change.
	 */
	private ManagerSessionListener managedSessionListener;

	@Override
	public void setManagedSessionListener(ManagerSessionListener managedSessionListener) {
		this.managedSessionListener = managedSessionListener;
	}

	@Override
	public void start() throws IllegalStateException, HealthMonitorException {
		if (getState() != SessionState.ACTIVE) {
			throw new IllegalStateException("Session must be in ACTIVE state (currently: " + getState().name() + ')');
		}
		setState(SessionState.STARTING);

		int failedPrerequisite = prerequisites.verify();
		// stopSession from STARTING returns the session to ACTIVE before the 6000 exception is
		// thrown.
		if (failedPrerequisite > 0) {
			stopSession(false);
			throw new HealthMonitorException(6000, failedPrerequisite, "Prerequisites are not being satisfied in order to start a session");
		}

		// Resetting camera time first makes the next frame's timestamp near zero, which starts the
		// processor; the frames queued before this are then removed.
		camera.resetTime();
		sendingFrames = false;
		processingHandler.removeMessages(0);

		if (flashEnabled) {
			camera.setFlashState(true);
		}
		scheduleTimeout();
	}

	@Override
	public void stop() throws IllegalStateException {
		stopSession(true);
	}

	@Override
	public void terminate() {
		if (getState() == SessionState.TERMINATED) {
			return;
		}

		setState(SessionState.TERMINATING);

		// Closing the camera first stops new frames before the processor and its thread go away.
		camera.close();
		processor.close();
		releaseProcessing();

		setState(SessionState.TERMINATED);
	}

	/**
	 * Static and holding only a weak reference, so queued messages don't keep the session alive; a
	 * collected session makes messages no-ops.
	 */
	private static class ImageProcessingHandler extends Handler {
		private final WeakReference<ManagedSessionImpl> sessionRef;

		private ImageProcessingHandler(ManagedSessionImpl session, Looper looper) {
			super(looper);
			sessionRef = new WeakReference<>(session);
		}

		@Override
		public void handleMessage(Message msg) {
			ManagedSessionImpl session = sessionRef.get();

			if (session == null) {
				return;
			}

			// Messages 1 and 2 stop the processor, any other carries a frame
			if (msg.what == 1 || msg.what == 2) {
				session.processor.stop(msg.what == 1);
				return;
			}
			BitmapImageData imageData = (BitmapImageData) msg.obj;
			if (imageData == null) {
				return;
			}
			if (!session.sendingFrames) {
				return; // Don't send frames until the processor started its work
			}
			if (session.getState() == SessionState.TERMINATING || session.getState() == SessionState.TERMINATED) {
				return;
			}
			// Frames reach process only while MEASURING with metadata; ACTIVE, INIT and STOPPING
			// frames go to processIdle.
			if (session.getState() == SessionState.MEASURING && imageData.getImageMetadata() != null) {
				session.processor.process(imageData, session.previewSize);
			} else {
				session.processor.processIdle(imageData, session.previewSize);
			}
		}
	}
}
