/*
 * Tracks device orientation from the default accelerometer and reports the image rotation in
 * degrees after subtracting a fixed sensor offset. The constructor registers the listener
 * immediately. The listener snaps each reading to 0, 90, 180 or 270 and stores the result,
 * getRotation combines that angle with the offset when asked, and close unregisters the listener.
 */
package ai.velteren.hrv.camera;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class ImageAccelerometerRotationInfo implements ImageRotationInfo {

    private final int sensorOffset;
    private final SensorEventListener listener;
    private final SensorManager sensorManager;

    /**
     * Stays 0 until a reading falls in one of the four bands, and keeps its last value while
     * readings fall outside all of them.
     */
    private int rotationAngle = 0;

    ImageAccelerometerRotationInfo(Context context, int sensorOffset) {
        this.sensorOffset = sensorOffset;
        this.listener = new Listener();
        this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        this.sensorManager.registerListener(this.listener, this.sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    public void close() {
        sensorManager.unregisterListener(listener);
    }

    /**
     * Adding 360 before taking the remainder keeps the result in 0 to 359 for any offset from 0 to
     * 360. With offset 90 and angle 270 the result is (360-90+270)%360 = 180; with offset 270 and
     * angle 0 it is 90.
     */
    @Override
    public int getRotation() {
        return (360 - sensorOffset + rotationAngle) % 360;
    }

    private class Listener implements SensorEventListener {
        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
            // not implemented
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            final float x = event.values[0];
            final float y = event.values[1];

            // Each band needs one axis beyond 5 in magnitude and the other strictly within 5, so
            // flat or diagonal poses, and values of exactly 5, match no band. For example, x = -9
            // and y = 1 selects 90.
            if (x < 5 && x > -5 && y > 5) {
                rotationAngle = 0;
            } else if (x < -5 && y < 5 && y > -5) {
                rotationAngle = 90;
            } else if (x < 5 && x > -5 && y < -5) {
                rotationAngle = 180;
            } else if (x > 5 && y < 5 && y > -5) {
                rotationAngle = 270;
            }
        }
    }
}
