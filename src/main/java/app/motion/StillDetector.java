/*
 * Listens to the default accelerometer, rate-limits its readings to one every 100 ms, and
 * separates gravity from the raw values with a low-pass filter to get linear acceleration. The
 * largest axis value is truncated to an integer and compared with mMotionThreshold. A counter goes
 * up for each reading at or above the threshold and down for each reading below it, and
 * StillListener.onStill fires when the counter reaches mSensitivityFactor, after which the counter
 * resets to zero. start registers the listener and sets the device-specific limits, and stop
 * unregisters it.
 */
package app.motion;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import strings.StringTable;

public class StillDetector implements SensorEventListener {

	private SensorManager sensorManager;
	private Context context;

	// Motion threshold
	private int mMotionThreshold = 6;

	// Number of readings at or above the threshold before the listener is notified
	private int mSensitivityFactor = 5;
	private int mStillCount;

	// Rate limit ms
	private long mLastEventTime;
	private int mRateLimitMilli = 100;

	private float[] mGravity = new float[] { 0.0F, 0.0F, 0.0F };
	private float[] mLinearAcceleration = new float[] { 0.0F, 0.0F, 0.0F };

	private StillListener listener;

	public StillDetector(Context context, StillListener listener) {
		this.context = context;
		this.listener = listener;
	}

	/**
	 * Called from start before the listener is registered, so these values replace the field
	 * initialisers. The limits become 5 and 5 only when both the sensor name and the device model
	 * match their table entries, and 6 and 6 otherwise.
	 */
	private void updateSensitivityFactor(final Sensor sensor) {

		// Lower threshold and factor for one specific sensor on one device model
		if (!sensor.getName().equals(StringTable.get(2664)) || !android.os.Build.MODEL.equals(StringTable.get(2665))) {
			mMotionThreshold = 6;
			mSensitivityFactor = 6;
			return;
		}

		mMotionThreshold = 5;
		mSensitivityFactor = 5;
	}

	private int maxAbsLinearAcceleration() {
		float maxAcceleration = Math.abs(mLinearAcceleration[0]);

		if (Math.abs(mLinearAcceleration[1]) > maxAcceleration) {
			maxAcceleration = Math.abs(mLinearAcceleration[1]);
		}

		if (Math.abs(mLinearAcceleration[2]) > maxAcceleration) {
			maxAcceleration = Math.abs(mLinearAcceleration[2]);
		}

		// Truncates toward zero, so 5.9 counts as 5.
		return (int) maxAcceleration;
	}

	private void resetStillCount() {
		mStillCount = 0;
	}

	/**
	 * The filter keeps 80% of the previous gravity estimate and takes 20% of the new reading.
	 * Gravity starts at zero, so a first reading of 9.8 on one axis gives a gravity estimate of
	 * 1.96 and a linear value of 7.84, which truncates to 7. The first readings after start
	 * therefore count as motion until the estimate settles.
	 */
	private void updateFilter(SensorEvent event) {
		float alpha = 0.8F;
		mGravity[0] = alpha * mGravity[0] + (1 - alpha) * event.values[0];
		mGravity[1] = alpha * mGravity[1] + (1 - alpha) * event.values[1];
		mGravity[2] = alpha * mGravity[2] + (1 - alpha) * event.values[2];
		mLinearAcceleration[0] = event.values[0] - mGravity[0];
		mLinearAcceleration[1] = event.values[1] - mGravity[1];
		mLinearAcceleration[2] = event.values[2] - mGravity[2];
	}

	public void start() {
		sensorManager = (SensorManager) context.getSystemService(StringTable.get(2666));
		if (sensorManager != null) {

			// Get access a physical accelerometer
			Sensor sensorAccelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

			// Check whether an accelerometer is available
			if (sensorAccelerometer != null) {

				// Inform our implementation to accommodate for sensor nuances
				updateSensitivityFactor(sensorAccelerometer);

				// SENSOR_DELAY_GAME can deliver events faster than every 100 ms, and
				// onSensorChanged drops the extra ones.
				sensorManager.registerListener(this, sensorAccelerometer, SensorManager.SENSOR_DELAY_GAME);
			}
		}
	}

	public void stop() {
		if (sensorManager != null) {
			// Removes this listener from every sensor it was registered for. Before start has run,
			// sensorManager is null and this does nothing.
			sensorManager.unregisterListener(this);
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event) {

		// mLastEventTime starts at 0, so the first event always passes the rate limit.
		long tick = System.currentTimeMillis();

		// rate limit
		if (tick - mLastEventTime < mRateLimitMilli) {
			return;
		}
		// acquire last tick
		mLastEventTime = tick;

		updateFilter(event);

		// Max axis measurement
		int acceleration = maxAbsLinearAcceleration();

		// 0 <= acceleration < mMotionThreshold
		if (acceleration >= 0 && acceleration < mMotionThreshold) {

			// We're STILL
			if (mStillCount > 0) {
				mStillCount--;
			}

		} else if (acceleration >= mMotionThreshold) {

			mStillCount++;
			// The counter must reach mSensitivityFactor exactly. Below-threshold readings undo
			// earlier ones, so a factor of 6 needs six more at-threshold readings than
			// below-threshold readings since the last reset.
			if (mStillCount == mSensitivityFactor) {
				listener.onStill();
				resetStillCount();
			}

		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	public interface StillListener {

		void onStill();
	}

}
