/*
 * Drives StillDetector under Robolectric with a shadow accelerometer. Readings are pushed straight
 * to the registered listeners, and the detector's callback counts into told. The test checks the
 * count after the key readings and then checks that stop unregisters the detector.
 */
package app.motion;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import run.Device;

@RunWith(RobolectricTestRunner.class)
public class StillDetectorTest {
    private ShadowSensorManager sensors;
    private Sensor accelerometer;
    private int told;

    /** One accelerometer reading along x, after the detector's 100 ms rate limit. */
    private void feed(float x) throws InterruptedException {
        // Readings closer together than the rate limit would be dropped, so each reading waits 110
        // ms first.
        Thread.sleep(110);
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {x, 0, 0}).build());
    }

    @Test
    public void shakingAlongBothDirectionsTellsTheListener() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        Device.serve(2666, SensorManager.class);
        sensors = shadowOf(app.getSystemService(SensorManager.class));
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(accelerometer).setName("accelerometer");
        sensors.addSensor(accelerometer);
        StillDetector detector = new StillDetector(app, () -> told++);
        detector.start();

        // Two still readings, below the threshold of 6, come before the shaking starts.
        feed(0);
        feed(0);
        // Five shakes (every other one along the negative axis), a rest that takes one off, then
        // two more: six readings at or above the threshold of 6.
        for (int i = 0; i < 5; i++) {
            feed(i % 2 == 0 ? 20 : -20);
        }
        // Count trace: the five shakes make 5, this rest drops it to 4, and the next shake brings
        // it back to 5, so nothing has been told yet.
        feed(0);
        assertEquals(0, told);
        feed(-20);
        assertEquals(0, told);
        // The sixth qualifying reading reaches the required count, and the listener runs once.
        feed(20);
        assertEquals(1, told);

        detector.stop();
        // After stop, the shadow manager holds no listener for the detector.
        assertEquals(false, sensors.hasListener(detector));
    }
}
