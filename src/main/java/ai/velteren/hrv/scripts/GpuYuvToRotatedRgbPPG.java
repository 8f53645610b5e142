package ai.velteren.hrv.scripts;

import android.renderscript.RenderScript;

/**
 * YUV to rotated RGB conversion of finger (PPG) sessions and the device evaluation. The
 * RenderScript context is kept for the manipulator's lifetime; the conversion itself runs on the
 * CPU (see YuvToRotatedRgbScript).
 */
public class GpuYuvToRotatedRgbPPG extends YuvToRotatedRgbScript {

    private final RenderScript renderScript;

    public GpuYuvToRotatedRgbPPG(RenderScript renderScript) {
        this.renderScript = renderScript;
    }
}
