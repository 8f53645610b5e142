package ai.velteren.hrv.camera;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Follows the ambient light sensor while the camera is open, so each frame's metadata can carry
 * the latest luminance in lux.
 */
class SensorLuminanceChecker {

    private final SensorManager sensorManager;
    private final Sensor lightSensor;
    private volatile Float luminance;

    private final SensorEventListener listener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            luminance = event.values[0];
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    SensorLuminanceChecker(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        lightSensor = sensorManager != null ? sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT) : null;
    }

    /**
     * The latest luminance, or null before the first reading or on a device without a light
     * sensor.
     */
    Float getLuminance() {
        return luminance;
    }

    /**
     * Starts listening.
     */
    void start() {
        if (lightSensor != null) {
            sensorManager.registerListener(listener, lightSensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    /**
     * Stops listening and forgets the last reading.
     */
    void stop() {
        if (lightSensor != null) {
            sensorManager.unregisterListener(listener);
        }
        luminance = null;
    }
}
