/*
 * Registers for accelerometer events at SENSOR_DELAY_GAME from the constructor and compares each
 * reading with the last one kept. Once at least 70 ms have passed, it turns the change into a
 * speed and calls onShake when that speed reaches 3000. resume resets the baseline, so the first
 * reading after it is only stored. Without a sensor manager or accelerometer, resume and the
 * sensor callback do nothing.
 */
package com.app.choumei.hairstyle.view.discover.changehair;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 摇一摇监听：监听加速度传感器，两次读数间的变化速度超过阈值时回调 onShake。
 * 构造时即开始监听；pause() 停止监听，resume() 重新开始。
 */
public class ShakeListener implements SensorEventListener {

	/** 速度阈值，摇晃速度超过它时算一次摇一摇 */
	private static final int SPEED_SHRESHOLD = 3000;
	/** 两次检测的时间间隔 */
	private static final int UPTATE_INTERVAL_TIME = 70;

	private SensorManager sensorManager;
	private Sensor sensor;
	private OnShakeListener onShakeListener;
	private boolean listening = false;

	private float lastX;
	private float lastY;
	private float lastZ;
	private long lastUpdateTime;
	private boolean hasLast = false;

	public interface OnShakeListener {
		public void onShake();
	}

	public ShakeListener(Context context) {
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		if (sensorManager != null) {
			sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		}
		resume();
	}

	public void setOnShakeListener(OnShakeListener listener) {
		onShakeListener = listener;
	}

	/**
	 * 开始监听
	 */
	public void resume() {
		if (listening || sensorManager == null || sensor == null) {
			return;
		}
		hasLast = false;
		// registerListener returns false when registration fails, which leaves listening false so
		// a later resume can retry.
		listening = sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
	}

	/**
	 * 停止监听
	 */
	public void pause() {
		if (sensorManager != null) {
			sensorManager.unregisterListener(this);
		}
		listening = false;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Events delivered after pause are ignored through the listening flag.
		if (!listening || event.values == null || event.values.length < 3) {
			return;
		}
		long currentUpdateTime = System.currentTimeMillis();
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		if (!hasLast) {
			hasLast = true;
			lastUpdateTime = currentUpdateTime;
			lastX = x;
			lastY = y;
			lastZ = z;
			return;
		}
		long timeInterval = currentUpdateTime - lastUpdateTime;
		// Readings closer than 70 ms are skipped without moving the baseline, so the next change
		// is measured over the whole gap.
		if (timeInterval < UPTATE_INTERVAL_TIME) {
			return;
		}
		lastUpdateTime = currentUpdateTime;

		float deltaX = x - lastX;
		float deltaY = y - lastY;
		float deltaZ = z - lastZ;
		lastX = x;
		lastY = y;
		lastZ = z;

		// Length of the change vector divided by the elapsed milliseconds, times 10000. Example: a
		// change of (3, 4, 0) over 100 ms gives 5 / 100 * 10000 = 500, which is below 3000. A
		// change of length 24 over 80 ms gives exactly 3000 and triggers onShake.
		double speed = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ) / timeInterval * 10000;
		if (speed >= SPEED_SHRESHOLD && onShakeListener != null) {
			onShakeListener.onShake();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

}
