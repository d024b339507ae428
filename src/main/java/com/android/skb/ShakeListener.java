/*
 * Turns accelerometer readings into shake events. start() registers this object at game rate if
 * the device has an accelerometer, and stop() unregisters it. Between callbacks the last accepted
 * reading and its time are kept in fields. A reading that comes at least 70 ms after the previous
 * accepted one is compared with it, and if the scaled change per millisecond reaches the
 * threshold, the registered OnShakeListener is called.
 */
package com.android.skb;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

/**
 * 摇一摇监听：加速度传感器的剧烈变化
 */
public class ShakeListener implements SensorEventListener {

	// 速度阈值，剧烈摇晃时达到
	private static final int SPEED_THRESHOLD = 3000;
	// 两次检测的时间间隔
	private static final int UPDATE_INTERVAL_TIME = 70;

	private SensorManager sensorManager;
	private OnShakeListener onShakeListener;
	/**
	 * Last accepted reading. All three start at zero, so the first accepted reading is measured
	 * against zeros.
	 */
	private float lastX, lastY, lastZ;
	private long lastUpdateTime;

	public interface OnShakeListener {
		public void onShake();
	}

	public ShakeListener(Context context) {
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	}

	public void setOnShakeListener(OnShakeListener listener) {
		onShakeListener = listener;
	}

	public void start() {
		Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// Without an accelerometer nothing is registered, and onShake never fires.
		if (sensor != null) {
			sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
		}
	}

	public void stop() {
		sensorManager.unregisterListener(this);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// 单调时钟（墙上时间可能被调整）
		long currentUpdateTime = SystemClock.elapsedRealtime();
		long timeInterval = currentUpdateTime - lastUpdateTime;
		// Early readings are dropped without touching the stored values, so the next accepted
		// delta spans the whole gap since the last accepted one.
		if (timeInterval < UPDATE_INTERVAL_TIME) {
			return;
		}
		lastUpdateTime = currentUpdateTime;

		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		float deltaX = x - lastX;
		float deltaY = y - lastY;
		float deltaZ = z - lastZ;
		lastX = x;
		lastY = y;
		lastZ = z;

		// Change per millisecond, scaled by 10000. For example, a change of length 25 over 80 ms
		// gives 25 / 80 * 10000 = 3125, which reaches 3000 and counts as a shake.
		double speed = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ) / timeInterval * 10000;
		if (speed >= SPEED_THRESHOLD && onShakeListener != null) {
			onShakeListener.onShake();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
