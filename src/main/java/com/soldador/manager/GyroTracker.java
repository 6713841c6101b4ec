/*
 * Turns gyroscope readings into a tilt value for a listener. start registers for the fastest rate
 * and resets all state. For each reading, the angular speed on the first two axes is multiplied by
 * the time since the previous reading and added to a running angle, and the angles are clamped and
 * scaled to -1..1 before onTilt. stop unregisters and drops the SensorManager, so the next start
 * fetches it again.
 */
package com.soldador.manager;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class GyroTracker implements SensorEventListener {
    private long lastTimestamp;
    private double angleX, angleY;
    /**
     * Clamp limit of PI/3 radians (60 degrees); an angle of PI/6 is reported as 0.5.
     */
    private double maxAngle = Math.PI / 3.0;
    private SensorManager sensorManager;

    TiltListener listener;

    public GyroTracker(TiltListener listener) {
        this.listener = listener;
    }

    public void start(Context context) {
        if (sensorManager == null) {
            sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        }
        Sensor defaultSensor = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        sensorManager.registerListener(this, defaultSensor, SensorManager.SENSOR_DELAY_FASTEST);
        lastTimestamp = 0;
        angleX = 0;
        angleY = 0;
    }

    public void stop() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
            sensorManager = null;
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // The first reading after start only records its timestamp, since there is no interval
        // yet.
        if (lastTimestamp == 0) {
            lastTimestamp = event.timestamp;
            return;
        }
        // Timestamps are in nanoseconds, so 1.0e-9 converts the interval to seconds: 0.5 rad/s
        // over 20,000,000 ns adds 0.01 rad.
        angleX += event.values[0] * (event.timestamp - lastTimestamp) * 1.0e-9f;
        angleY += event.values[1] * (event.timestamp - lastTimestamp) * 1.0e-9f;

        if (angleX > maxAngle) {
            angleX = maxAngle;
        }
        if (angleX < -maxAngle) {
            angleX = -maxAngle;
        }
        if (angleY > maxAngle) {
            angleY = maxAngle;
        }
        if (angleY < -maxAngle) {
            angleY = -maxAngle;
        }

        if (listener != null) {
            listener.onTilt(angleX / maxAngle, angleY / maxAngle);
        }
        lastTimestamp = event.timestamp;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    public interface TiltListener {
        void onTilt(double angleX, double angleY);
    }
}
