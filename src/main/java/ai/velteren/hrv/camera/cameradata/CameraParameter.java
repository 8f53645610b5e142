package ai.velteren.hrv.camera.cameradata;

/**
 * Base of the per-frame camera values held in {@link CameraParameters}.
 */
public abstract class CameraParameter {
}
