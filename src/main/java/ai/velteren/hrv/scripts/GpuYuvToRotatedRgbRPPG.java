package ai.velteren.hrv.scripts;

import android.renderscript.RenderScript;

/**
 * YUV to rotated RGB conversion of face (RPPG) sessions. The RenderScript context is kept for the
 * manipulator's lifetime; the conversion itself runs on the CPU (see YuvToRotatedRgbScript).
 */
public class GpuYuvToRotatedRgbRPPG extends YuvToRotatedRgbScript {

    private final RenderScript renderScript;

    public GpuYuvToRotatedRgbRPPG(RenderScript renderScript) {
        this.renderScript = renderScript;
    }
}
