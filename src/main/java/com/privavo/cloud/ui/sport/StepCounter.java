/*
 * Detects steps from accelerometer events and tells registered StepListener objects. Each
 * reading's three axes are scaled, offset and averaged into one value. A step is counted where
 * that value turns from rising to falling or back, if the swing since the opposite turn exceeds
 * the threshold and is similar in size to the previous swing, and if more than 200 ms have passed
 * since the last step.
 */
package com.privavo.cloud.ui.sport;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import com.privavo.cloud.util.LogUtil;

import java.util.ArrayList;

import org.joda.time.DateTime;

public class StepCounter implements SensorEventListener {

    /**
     * Minimum swing between consecutive opposite turning points before a step is considered.
     */
    private float threshold = 15;
    private float[] values = new float[6];
    private float[] weights = new float[2];
    private float[] previousSigns = new float[6];
    /**
     * peaks[0][0] holds the last low turning point and peaks[1][0] the last high one. See the pos
     * choice in onSensorChanged.
     */
    private float[][] peaks = new float[][] { new float[6], new float[6] };
    private float[] deltas = new float[6];
    /**
     * pos of the last counted step, or -1 after a rejected candidate. It is used by constrint3.
     */
    private int lastDirection = -1;

    private ArrayList<StepListener> listeners = new ArrayList<StepListener>();
    /**
     * Static, so the 200 ms gap is shared by all StepCounter instances. The constructor resets
     * lastStepTime to 0 for all of them.
     */
    private static long currentTime = 0;
    private static long lastStepTime = 0;
    /**
     * Works out to 240 and is added to every scaled axis reading.
     */
    private float offset = 480 * 0.5F;

    public StepCounter() {
        weights[0] = -(480 * 0.5F * 0.05098581F);
        // weights[1] is -(240 × 0.016666668), about -4.0, so each axis becomes roughly 240 - 4 ×
        // reading.
        weights[1] = -(480 * 0.5F * 0.016666668F);
        lastStepTime = 0;
    }

    public void addListener(StepListener listener) {
        listeners.add(listener);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        Sensor sensor = event.sensor;
        // Holds the instance lock for the whole update, including the listener calls.
        synchronized (this) {
            if (sensor.getType() == Sensor.TYPE_ORIENTATION) {
            }
            else {
                int sensorType = sensor.getType();
                if (sensorType == Sensor.TYPE_ACCELEROMETER) {
                    float vSum = 0;
                    for (int i=0 ; i<3 ; i++) {
                        // Example: readings (0, 0, 9.8) give 240, 240 and 200.8, which average to
                        // about 226.9.
                        final float v = offset + event.values[i] * weights[1];
                        vSum += v;
                    }
                    float v = vSum / 3;
                    // Sign of the change from the previous averaged value: 1 rising, -1 falling, 0
                    // unchanged.
                    float direction = (v > values[0] ? 1
                            : (v < values[0] ? -1 : 0));
                    // A turning point is found when the direction reverses. At start both values
                    // are 0 and match. A 0 direction after movement sets previousSigns to 0, so
                    // the next non-zero direction is not seen as a turn.
                    if (direction == -previousSigns[0]) {
                        // Rising now means the previous value was a low, stored at pos 0. Falling
                        // now means it was a high, stored at pos 1.
                        int pos = (direction > 0 ? 0 : 1);
                        peaks[pos][0] = values[0];
                        // Size of the swing from the opposite turning point. For example, a low of
                        // 200 after a high of 220 gives 20, which passes the threshold of 15.
                        float diff = Math.abs(peaks[pos][0] - peaks[1 - pos][0]);
                        if (diff > threshold) {
                            // Together with constrint2, the swing must lie between two-thirds and
                            // three times the previous swing. For example, after a swing of 20, a
                            // swing of 25 passes and 70 fails.
                            boolean constrint1 = diff > (2.0f * deltas[0] / 3);
                            boolean constrint2 = deltas[0] > (diff / 3);
                            // After a step at one kind of turning point, the next opposite one
                            // cannot count and resets lastDirection to -1. For example, a step at
                            // a low blocks the following high.
                            boolean constrint3 = lastDirection != 1 - pos;
                            if (constrint1 && constrint2 && constrint3) {
                                currentTime = DateTime.now().getMillis();
                                // Candidates within 200 ms of the last step are dropped without
                                // resetting lastDirection.
                                if (currentTime - lastStepTime > 200) {
                                    LogUtil.debug("StepDetector", "step");

                                    lastStepTime = currentTime;
                                    lastDirection = pos;
                                    for (StepListener listener : listeners) {
                                        listener.onStep();
                                    }
                                }
                            }
                            else {
                                lastDirection = -1;
                            }
                        }
                        // Stored on every turning point, even below the threshold, so the next
                        // similarity check compares against the latest swing.
                        deltas[0] = diff;
                    }
                    previousSigns[0] = direction;
                    values[0] = v;
                }
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) { }
}
