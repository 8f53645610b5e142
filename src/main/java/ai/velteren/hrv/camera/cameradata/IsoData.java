/*
 * Wraps a single ISO sensitivity value as a camera parameter.
 */
package ai.velteren.hrv.camera.cameradata;

public class IsoData extends CameraParameter {

    private final int iso;

    public IsoData(int iso) {
        this.iso = iso;
    }

    public int getIso() {
        return iso;
    }
}
