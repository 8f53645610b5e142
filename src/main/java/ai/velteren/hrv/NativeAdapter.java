package ai.velteren.hrv;

import ai.velteren.hrv.api.HealthMonitorEnabledVitalSigns;
import ai.velteren.hrv.camera.CameraPresetsSettings;
import ai.velteren.hrv.session.SessionConfigurations;
import ai.velteren.hrv.session.SessionRuntimeConfigurations;

import android.graphics.Bitmap;

/**
 * Static wrappers that forward each call to a JNI method of the same meaning. A native method
 * whose library isn't loaded throws UnsatisfiedLinkError when called.
 */
public class NativeAdapter {

    private static native CameraPresetsSettings resolve_camera_presets(int presetId);

    private static native SessionConfigurations resolve_session_configurations();

    private static native SessionRuntimeConfigurations resolve_session_runtime_configurations();

    private static native void set_configuration_folder(String path);


    private static native int set_hardware_enabled_vital_signs(int algoType, HealthMonitorEnabledVitalSigns evaluation);

    private static native int clear_hardware_enabled_vital_signs(int algoType);

    private static native HealthMonitorEnabledVitalSigns get_hardware_enabled_vital_signs(int algoType);


    public static CameraPresetsSettings resolveCameraPresetSettings(int presetId) {
        return resolve_camera_presets(presetId);
    }

    public static SessionConfigurations resolveSessionConfigurations() {
        return resolve_session_configurations();
    }

    public static SessionRuntimeConfigurations resolveSessionRuntimeConfigurations() {
        return resolve_session_runtime_configurations();
    }

    public static void setConfigurationFolder(String path) {
        set_configuration_folder(path);
    }


    /**
     * Returns the native status code unchanged.
     */
    public static int setHardwareEnabledVitalSigns(int algoType, HealthMonitorEnabledVitalSigns evaluation){
        return set_hardware_enabled_vital_signs(algoType, evaluation);
    }

    /**
     * Returns the native status code unchanged. HealthMonitorManager treats 0 as success.
     */
    public static int clearHardwareEnabledVitalSigns(int algoType){
        return clear_hardware_enabled_vital_signs(algoType);
    }

    /**
     * Whatever the native side returns is handed back without a check.
     */
    public static HealthMonitorEnabledVitalSigns getHardwareEnabledVitalSigns(int algoType){
        return get_hardware_enabled_vital_signs(algoType);
    }


    private static native int[] mean_rgb(Bitmap bitmap, String roiIndices);

    /**
     * Both arguments are passed through unchecked.
     */
    public static int[] meanRgb(Bitmap bitmap, String roiIndices) {
        return mean_rgb(bitmap, roiIndices);
    }

}
