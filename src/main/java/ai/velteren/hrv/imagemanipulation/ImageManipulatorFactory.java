package ai.velteren.hrv.imagemanipulation;

import ai.velteren.hrv.imagemanipulation.api.ImageManipulator;
import ai.velteren.hrv.scripts.GpuYuvToRotatedRgbPPG;
import ai.velteren.hrv.scripts.GpuYuvToRotatedRgbRPPG;

import android.content.Context;
import android.renderscript.RenderScript;

/**
 * The class that allows the user to create the ImageManipulator he wants.
 * Currently we only have a Render Script Image Manipulator
 */
public class ImageManipulatorFactory {
    /**
     * Each call creates a new RenderScript context. The PPG and RPPG factories differ only in the
     * script they wrap.
     */
    public static ImageManipulator createGpuImageManipulatorPPG(Context context){
        RenderScript rs = RenderScript.create(context);
        GpuYuvToRotatedRgbPPG gpuPPGManipulator = new GpuYuvToRotatedRgbPPG(rs);
        return new RenderScriptImageManipulator(gpuPPGManipulator);
    }

    public static ImageManipulator createGpuImageManipulatorRPPG(Context context){
        RenderScript rs = RenderScript.create(context);
        GpuYuvToRotatedRgbRPPG gpuRPPGManipulator = new GpuYuvToRotatedRgbRPPG(rs);
        return new RenderScriptImageManipulator(gpuRPPGManipulator);
    }
}
