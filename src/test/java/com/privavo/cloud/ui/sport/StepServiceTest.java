/*
 * Runs StepService directly with a shadow accelerometer and feeds it synthetic readings, fixing
 * Joda's clock at each reading's time so the service sees time pass. The first test checks steps,
 * distance and the stored day record after a run of swings. The second stores a record for today
 * and checks that a newly created service resumes from it. No server is involved.
 */
package com.privavo.cloud.ui.sport;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.privavo.cloud.util.PreferenceHelper;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/** The step counter: accelerometer swings become steps, metres and a saved day record. */
@RunWith(RobolectricTestRunner.class)
public class StepServiceTest {
    @After
    public void realClock() {
        // Restores Joda's system clock so the fixed time set in a test does not carry into later
        // tests.
        DateTimeUtils.setCurrentMillisSystem();
    }

    @Test
    public void countsOneStepPerSwingOfTheAccelerometer() {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // The sensor is registered before the service is created so that the service can find an
        // accelerometer when it starts.
        shadowOf(sensors).addSensor(accelerometer);
        StepService service = Robolectric.buildService(StepService.class).create().get();

        // z swings between 0 and 15 m/s², 300 ms apart: the first two swings prime the detector.
        long start = System.currentTimeMillis();
        for (int i = 0; i < 20; i++) {
            // Wall time and the sensor timestamp, in nanoseconds, both move forward 300 ms for
            // each reading.
            DateTimeUtils.setCurrentMillisFixed(start + i * 300);
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                    .setTimestamp(i * 300_000_000L).setValues(new float[] {0, 0, i % 2 == 0 ? 0 : 15}).build());
        }

        // Nine steps are expected from these 20 readings, and the stored day record must hold the
        // same count.
        assertEquals(9, service.stepCount);
        // 5.85 is 9 steps at 0.65 each.
        assertEquals(5.85f, service.distance, 0.001f);
        assertEquals(9, PreferenceHelper.getInstance().getPedometerRecord().getSteps());
    }

    @Test
    public void aRestartOnTheSameDayKeepsTheSavedCaloriesAndDistance() {
        // Stores 100 steps, 50 calories and a distance of 70 dated today; creating the service
        // must keep all three.
        PreferenceHelper.getInstance().savePedometerRecord(100, 50, 70f, DateTime.now());
        StepService service = Robolectric.buildService(StepService.class).create().get();
        assertEquals(100, service.stepCount);
        assertEquals(50, PreferenceHelper.getInstance().getPedometerRecord().getCalories());
        assertEquals(70f, PreferenceHelper.getInstance().getPedometerRecord().getDistance(), 0.001f);
    }
}
