/*
 * Declares callbacks for camera frames with a bounding box and an orientation flag, optionally
 * with camera parameters, for processor errors and warnings, and for close.
 */
package ai.velteren.hrv.dispatcher.processor;

import ai.velteren.hrv.api.v4.alerts.ErrorData;
import ai.velteren.hrv.api.v4.alerts.WarningData;
import ai.velteren.hrv.camera.cameradata.CameraParameters;
import ai.velteren.hrv.processor.BitmapImageData;

import android.graphics.RectF;

public interface ProcessorMessageDispatcher {

    void close();

    void onImageAvailable(final BitmapImageData bitmapImageData, final RectF boundingBox, final boolean isLandscape);

    void onImageAvailable(final BitmapImageData bitmapImageData, final RectF boundingBox, final boolean isLandscape, final CameraParameters cameraParameters);

    void onProcessorError(final ErrorData error);

    void onProcessorWarning(final WarningData warning);
}
