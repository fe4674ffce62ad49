package com.lanmenix.RSEngine;

import android.hardware.SensorEvent;

/**
 * Detects a shake gesture from accelerometer sensor events.
 */

public class ShakeDetector {

	// The following are used for the shake detection
	private float[] mGravity = new float[] { 0.0f, 0.0f, 0.0f };
	private float[] mLinearAcceleration = new float[] { 0.0f, 0.0f, 0.0f };
	long startTime = 0; // Used to determine the time the acceleration
							// began, so as to approximate the time of the
							// shake
	int moveCount = 0; // Used to determine the number of movement events
						// during a shake
	boolean mDetectorReset = true; // Used to reset detector

	private static final int Z = 2;
	private static final int Y = 1;
	private static final int X = 0;
	private static final int MIN_SHAKE_ACCELERATION = 4;
	private static final int MIN_MOVEMENTS = 2;
	private static final int MAX_SHAKE_DURATION = 500; // Milliseconds

	/**
	 * Feeds a sensor event to the detector.
	 *
	 * @return true when a shake has been detected
	 */
	public boolean onSensorChanged (SensorEvent event) {
		// Get the most recent sensor event
		setCurrentAcceleration(event);

		// Get the maximum acceleration experienced in any one direction
		float maxLinearAcceleration = getMaxCurrentLinearAcceleration();

		// If the current linear acceleration is greater than the
		// shake threshold...
		if (maxLinearAcceleration > MIN_SHAKE_ACCELERATION) {

			// Wall-clock time, so a clock change during a shake alters the measured duration.
			long now = System.currentTimeMillis();

			// STORE THE TIME OF THE FIRST EVENT
			if (startTime == 0)
				startTime = now;

			long elapsedTime = now - startTime;

			// DETERMINE IF THE SHAKE IS WITHIN THE DESIRED PARAMS
			if (elapsedTime > MAX_SHAKE_DURATION) {
				// THIS IF-STATEMENT IS FALSE IF THE SHAKE PEAKED WITHIN THE
				// CORRECT ELAPSED TIME THRESHOLD
				resetShakeDetection();
			} else {
				// A shake needs more than two spikes within 500 ms of the first one. Spikes at 0,
				// 120 and 300 ms return true on the third. A spike at 600 ms resets instead,
				// without being counted.
				moveCount++;
				// IF THE ELAPSED TIME BETWEEN THE FIRST SPIKE IF MOVEMENT
				// ANALYSIS IS AOK,
				// CHECK THE NUMBER OF MOVEMENTS OVER THE THRESHOLD THAT WERE
				// DETECTED
				if (moveCount > MIN_MOVEMENTS) {
					// THEN THEN SHAKE WAS DETECTED!
					resetShakeDetection();
					return true;
				}
			}
		}
		return false;
	}

	private void setCurrentAcceleration(SensorEvent event) {
		// Seeds gravity with raw values, so linear acceleration stays 0 and this event cannot
		// trigger. resetShakeDetection leaves this flag unchanged.
		if (mDetectorReset) {
			// RESET THE DETECTOR (IF NECESSARY)
			mGravity[X] = event.values[X];
			mGravity[Y] = event.values[Y];
			mGravity[Z] = event.values[Z];
			mDetectorReset = false;
			return;
		}

		// Gravity keeps 80% of the old value and takes 20% of the new. Gravity 9.8 with reading
		// 14.8 gives 10.8, so linear is 4.0, which is not above 4. A reading of 15.8 gives 4.8,
		// which counts.
		final float alpha = 0.8f;

		// LOW-PASS FILTER: GET GRAVITY
		mGravity[X] = alpha * mGravity[X] + (1 - alpha) * event.values[X];
		mGravity[Y] = alpha * mGravity[Y] + (1 - alpha) * event.values[Y];
		mGravity[Z] = alpha * mGravity[Z] + (1 - alpha) * event.values[Z];

		// CORRELATE TO VALUE OF GRAVITY AS YOU MIGHT WITH LINEAR ACCELERATION
		// SENSOR
		mLinearAcceleration[X] = event.values[X] - mGravity[X];
		mLinearAcceleration[Y] = event.values[Y] - mGravity[Y];
		mLinearAcceleration[Z] = event.values[Z] - mGravity[Z];
	}

	/**
	 * A signed maximum: only positive spikes pass the threshold, and a large negative one does
	 * not.
	 */
	private float getMaxCurrentLinearAcceleration() {
		// Start by setting the value to the x value
		float maxLinearAcceleration = mLinearAcceleration[X];

		// Check if the y value is greater
		if (mLinearAcceleration[Y] > maxLinearAcceleration) {
			maxLinearAcceleration = mLinearAcceleration[Y];
		}
		// Check if the z value is greater
		if (mLinearAcceleration[Z] > maxLinearAcceleration) {
			maxLinearAcceleration = mLinearAcceleration[Z];
		}

		return maxLinearAcceleration;
	}

	private void resetShakeDetection() {
		startTime = 0;
		moveCount = 0;
	}
}
