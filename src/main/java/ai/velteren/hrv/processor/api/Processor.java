/*
 * Contract for a frame processor that a session drives. prepareImage turns a camera image into a
 * status code and a bitmap. process takes frames to measure and processIdle takes frames outside a
 * measurement. Errors, warnings and the processor's own stop go back through the listener given to
 * setListener. start may throw HealthMonitorException, and stop takes a clean flag.
 */
package ai.velteren.hrv.processor.api;

import ai.velteren.hrv.api.HealthMonitorException;
import ai.velteren.hrv.api.v4.alerts.ErrorData;
import ai.velteren.hrv.api.v4.alerts.WarningData;
import ai.velteren.hrv.camera.CapturedImageData;
import ai.velteren.hrv.processor.BitmapImageData;

import android.graphics.Bitmap;
import android.media.Image;
import android.util.Pair;
import android.util.Size;

public interface Processor {

	enum ProcessorState {
		IDLE,
		PROCESSING,
		STOPPING,
		CLOSED
	}

	interface HealthMonitorProcessorListener {
		void onProcessorError(ErrorData errorData);
		void onProcessorStopped();
		void onProcessorWarning(WarningData warningData);
	}

	void process(BitmapImageData image, Size previewSize);
	void processIdle(BitmapImageData image, Size previewSize);
	void close();
	Pair<Integer, Bitmap> prepareImage(Image image, CapturedImageData metadata);
	void setListener(HealthMonitorProcessorListener listener);
	void start() throws HealthMonitorException;
	void stop(boolean clean);
}
