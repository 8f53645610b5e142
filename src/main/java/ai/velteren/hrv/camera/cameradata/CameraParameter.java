package ai.velteren.hrv.camera.cameradata;

import java.io.Serializable;

/**
 * Base of the per-frame camera values held in {@link CameraParameters}.
 */
public abstract class CameraParameter implements Serializable {
}
