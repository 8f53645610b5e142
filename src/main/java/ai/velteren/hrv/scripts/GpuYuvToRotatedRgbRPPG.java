package ai.velteren.hrv.scripts;

import android.renderscript.RenderScript;

/**
 * YUV to rotated RGB conversion of face (RPPG) sessions. The conversion runs on the CPU (see
 * YuvToRotatedRgbScript); the RenderScript context its factory hands over is not needed.
 */
public class GpuYuvToRotatedRgbRPPG extends YuvToRotatedRgbScript {

    public GpuYuvToRotatedRgbRPPG(RenderScript renderScript) {
    }
}
