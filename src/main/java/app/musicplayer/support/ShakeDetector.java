/*
 * Detects shakes from the accelerometer through one shared instance and calls a ShakeListener.
 * start registers the sensor listener once per instance and replaces the ShakeListener on each
 * call. stop unregisters it and clears the instance, so the next getInstance builds a fresh
 * detector. Sensor events are sampled at most once per second, and each sample is compared with
 * the magnitude of the previous one.
 */
package app.musicplayer.support;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

public class ShakeDetector {
    private static volatile ShakeDetector instance;
    private ShakeListener listener;
    private double lastAcceleration;
    private long lastShakeTime;
    private SensorManager sensorManager;

    public static ShakeDetector getInstance() {
        if (instance == null) {
            synchronized (ShakeDetector.class) {
                if (instance == null) {
                    instance = new ShakeDetector();
                }
            }
        }
        return instance;
    }

    public void stop() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(shakeEventListener);
        }
        instance = null;
    }

    public void start(Context context, ShakeListener listener) {
        this.listener = listener;
        // Registration happens only while sensorManager is null, so repeated start calls do not
        // add listeners.
        if (sensorManager == null) {
            this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            this.sensorManager.registerListener(
                    shakeEventListener,
                    this.sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                    SensorManager.SENSOR_DELAY_UI
            );
        }
    }

    private SensorEventListener shakeEventListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent e) {
            // Nothing is sampled while no listener is set or it reports itself disabled.
            if (listener == null || !listener.isEnabled()) return;

            // Events within 1000 ms of the last sample return before any math, so lastAcceleration
            // changes at most once per second.
            long t = SystemClock.elapsedRealtime();
            long delay = t - lastShakeTime;
            if (delay <= 1000) return;

            lastShakeTime = t;

            float x = e.values[0];
            float y = e.values[1];
            float z = e.values[2];

            // Magnitude of the acceleration vector; speed is its rise since the previous sampled
            // event, so a drop never counts.
            double acceleration = Math.sqrt((x * x) + (y * y) + (z * z));
            double speed = acceleration - lastAcceleration;

            lastAcceleration = acceleration;
            // A higher sensitivity lowers the threshold.
            double sensitivity = (200 - listener.getSensitivity()) / 10f;
            // Example: sensitivity 100 gives (200 - 100) / 10 = 10, so the magnitude must rise by
            // more than 10 since the last sample; sensitivity 150 gives 5.
            if (speed > sensitivity) {
                listener.onShake();
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    public interface ShakeListener {
        void onShake();
        boolean isEnabled();
        int getSensitivity();
    }
}
