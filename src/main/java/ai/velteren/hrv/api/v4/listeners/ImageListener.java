package ai.velteren.hrv.api.v4.listeners;

import ai.velteren.hrv.api.v4.imagedata.ImageData;

/**
 * Receives every processed camera frame, on the main thread.
 */
public interface ImageListener {
    void onImage(ImageData imageData);
}
