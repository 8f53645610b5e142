/*
 * Picks a camera2 device and preview size for the health monitor and builds a CameraImpl around
 * them. create asks the system CameraManager for a camera whose lens faces the requested way,
 * whose auto-exposure offers a fixed frame-rate range exactly equal to the preset rate and, when
 * asked, which has a flash; it then looks for an exact 640x480 or 1280x720 output size for that
 * camera. A missing manager, camera or size each ends in a HealthMonitorException with the
 * no-camera code. Image rotation is either a fixed value from the caller or one tracked from the
 * accelerometer using the sensor orientation.
 */
package ai.velteren.hrv.camera;

import ai.velteren.hrv.api.HealthMonitorAspectRatio;
import ai.velteren.hrv.api.HealthMonitorCodes;
import ai.velteren.hrv.api.HealthMonitorException;
import ai.velteren.hrv.camera.api.Camera;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.util.Range;
import android.util.Size;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public abstract class CameraFactory {
    /**
     * Reads the sensor mounting angle in degrees. An access failure, or a missing value that
     * throws NullPointerException when unboxed, falls back to 0 so rotation tracking still gets a
     * number.
     */
    private static int getSensorOrientation(CameraManager cameraManager, String cameraId) {
        try {
            CameraCharacteristics cameraCharacteristics = cameraManager.getCameraCharacteristics(cameraId);
            return cameraCharacteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
        } catch (CameraAccessException | NullPointerException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Find specific preview sizes: <br/>
     * 1280:720 (16:9) <br/>
     * 640:480 (4:3)
     * @param cameraManager {@link CameraManager}
     * @param cameraId camera Id. Such as "0" or "1".
     * @param requestedAspectRatio aspect ratio (4:3 or 16:9)
     * @return preview size with the requested aspect ratio, or null on error
     */
    private static Size findPreviewSize(CameraManager cameraManager, String cameraId, HealthMonitorAspectRatio requestedAspectRatio) {
        int width;
        int height;

        // Only AR_4X3 selects 640x480; any other value, including null, asks for 1280x720.
        if (requestedAspectRatio == HealthMonitorAspectRatio.AR_4X3) {
            height = 480;
            width = 640;
        } else {
            height = 720;
            width = 1280;
        }

        try {
            CameraCharacteristics cameraCharacteristics = cameraManager.getCameraCharacteristics(cameraId);
            StreamConfigurationMap streamConfigurationMap = cameraCharacteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            assert streamConfigurationMap != null;
            // Sizes are those the camera can output to a SurfaceTexture, and the match must be
            // exact in both dimensions, so a camera offering only 1280x960 for a 4:3 request
            // yields no size.
            Size[] outputSizes = streamConfigurationMap.getOutputSizes(SurfaceTexture.class);

            for (Size size : outputSizes) {
                if (size.getHeight() == height && size.getWidth() == width)
                    return size;
            }
        } catch (CameraAccessException | NullPointerException e) {
            e.printStackTrace();
        }

        // A null result makes create throw the no-camera error.
        return null;
    }

    /**
     * Returns the first id, in the manager's list order, that faces the requested way and supports
     * the frame rate, and has a flash when needFlash is set. Null means no camera matched at all.
     */
    @Nullable
    private static String findCameraId(CameraManager cameraManager, Camera.CameraFacing cameraFacing, boolean needFlash, int frameRate)
            throws HealthMonitorException {
        try {
            String[] cameraIds = cameraManager.getCameraIdList();
            if (cameraIds.length == 0)
                throw new HealthMonitorException(1000, HealthMonitorCodes.CAMERA_CODE_NO_CAMERA_ERROR);

            int facing;
            if (cameraFacing == Camera.CameraFacing.BACK)
                facing = CameraCharacteristics.LENS_FACING_BACK;
            else
                facing = CameraCharacteristics.LENS_FACING_FRONT;

            boolean missingFlash = false;

            for (String cameraId : cameraIds) {
                CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(cameraId);
                Integer lensFacing = characteristics.get(CameraCharacteristics.LENS_FACING);

                if (lensFacing != null && lensFacing.equals(facing) && supportsFrameRate(characteristics, frameRate)) {
                    if (needFlash) {
                        if (characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE))
                            return cameraId;

                        // Remember the near miss and keep scanning, since a later camera in the
                        // list may have a flash.
                        missingFlash = true;
                    }else
                        return cameraId;
                }
            }
            // A camera that matched everything but the flash turns the result into the
            // torch-unavailable error, so callers can tell a missing flash from no suitable
            // camera.
            if (missingFlash)
                throw new HealthMonitorException(0, HealthMonitorCodes.DEVICE_CODE_TORCH_UNAVAILABLE_ERROR);

            return null;
        } catch (CameraAccessException e) {
            throw new HealthMonitorException(1000, HealthMonitorCodes.CAMERA_CODE_CAMERA_OPEN_ERROR);
        }
    }

    /**
     * True only when one advertised auto-exposure range pins both ends to the requested rate, e.g.
     * [30,30] for 30 fps; a range such as [15,30] does not count even though it contains 30.
     */
    private static boolean supportsFrameRate(@NonNull CameraCharacteristics cameraCharacteristics, int frameRate)
    {
        Range<Integer>[] fpsRanges = cameraCharacteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES);
        for (Range<Integer> fpsRange : fpsRanges)
        {
            Integer lower = fpsRange.getLower();
            Integer higher = fpsRange.getUpper();

            if (lower == frameRate && higher == frameRate) {
                return true;
            }
        }

        return false;
    }

    /**
     * Order matters: the camera id must be known before its preview size and sensor orientation
     * can be read.
     */
    public static Camera create(
            Context context,
            HealthMonitorAspectRatio aspectRatio,
            Camera.CameraFacing facing,
            boolean needFlash,
            @Nullable ImageRotationInfo.ImageRotation imageRotation,
            @NonNull CameraPresetsSettings settings)
            throws HealthMonitorException {
        CameraManager cameraManager = context.getSystemService(CameraManager.class);
        if (cameraManager == null)
            throw new HealthMonitorException(1000, HealthMonitorCodes.CAMERA_CODE_NO_CAMERA_ERROR);

        String cameraId = findCameraId(cameraManager, facing, needFlash, settings.getFrameRate());
        if (cameraId == null)
            throw new HealthMonitorException(1000, HealthMonitorCodes.CAMERA_CODE_NO_CAMERA_ERROR);

        Size previewSize = findPreviewSize(cameraManager, cameraId, aspectRatio);
        if (previewSize == null)
            throw new HealthMonitorException(1000, HealthMonitorCodes.CAMERA_CODE_NO_CAMERA_ERROR);

        ImageRotationInfo imageRotationInfo;
        // A caller-fixed rotation skips the accelerometer; otherwise rotation follows device
        // motion relative to the sensor orientation.
        if (imageRotation != null)
            imageRotationInfo = new ImageConstantRotationInfo(imageRotation);
        else {
            int sensorOrientation = getSensorOrientation(cameraManager, cameraId);
            imageRotationInfo = new ImageAccelerometerRotationInfo(context, sensorOrientation);
        }

        return new CameraImpl(context, cameraId, previewSize, imageRotationInfo, settings);
    }
}
