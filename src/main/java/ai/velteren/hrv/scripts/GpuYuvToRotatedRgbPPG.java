package ai.velteren.hrv.scripts;

import android.renderscript.RenderScript;

/**
 * YUV to rotated RGB conversion of finger (PPG) sessions and the device evaluation. The conversion runs on the CPU (see
 * YuvToRotatedRgbScript); the RenderScript context its factory hands over is not needed.
 */
public class GpuYuvToRotatedRgbPPG extends YuvToRotatedRgbScript {

    public GpuYuvToRotatedRgbPPG(RenderScript renderScript) {
    }
}
