package com.zennobex.android.jgxcore;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.Vector;

public class JNIEvent implements SensorEventListener {
	private final int KEY_DOWN = 0;
	private final int KEY_UP = 1;
	private final int KEY_LONGPRESS = 2;
	private final int PEN_DOWN = 0;
	private final int PEN_UP = 1;
	private final int PEN_MOVE = 2;

	private JNIApp mMainApp = null;
	private SensorManager mSensorManager = null;
	private Vector<int[]> mKeyEvents = new Vector<int[]>();
	private Vector<int[]> mPenEvents = new Vector<int[]>();
	private float[] mAcc = null;

	public JNIEvent(JNIApp app) {
		mMainApp = app;
	}

	//
	// Run On Main Thread
	//

	// the volume keys stay with the system, the game takes the others.
	private boolean takeKey(int keyCode) {
		return keyCode != KeyEvent.KEYCODE_VOLUME_UP && keyCode != KeyEvent.KEYCODE_VOLUME_DOWN
				&& keyCode != KeyEvent.KEYCODE_VOLUME_MUTE;
	}

	private boolean addKey(int type, int keyCode) {
		if (!takeKey(keyCode)) {
			return false;
		}
		mKeyEvents.add(new int[] { type, keyCode });
		return true;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (takeKey(keyCode)) {
			event.startTracking();
		}
		return addKey(KEY_DOWN, keyCode);
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return addKey(KEY_UP, keyCode);
	}

	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		return addKey(KEY_LONGPRESS, keyCode);
	}

	// pen event: pointer id, type, x, y, touch size.
	private void addPen(MotionEvent event, int index, int type) {
		mPenEvents.add(new int[] { event.getPointerId(index), type, (int) event.getX(index),
				(int) event.getY(index), (int) event.getTouchMajor(index) });
	}

	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:
			addPen(event, event.getActionIndex(), PEN_DOWN);
			break;
		case MotionEvent.ACTION_MOVE:
			for (int i = 0; i < event.getPointerCount(); i++) {
				addPen(event, i, PEN_MOVE);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_CANCEL:
			addPen(event, event.getActionIndex(), PEN_UP);
			break;
		default:
			return false;
		}
		return true;
	}

	public void onSensorChanged(SensorEvent event) {
		synchronized (this) {
			mAcc = new float[] { event.values[0], event.values[1], event.values[2] };
		}
	}

	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	//
	// Call from engine Thread
	//

	public void startAcc() {
		if (mSensorManager == null) {
			mSensorManager = (SensorManager) mMainApp.mMainActivity.getSystemService(Context.SENSOR_SERVICE);
			Sensor sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			if (sensor != null) {
				mSensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
			}
		}
	}

	public void stopAcc() {
		if (mSensorManager != null) {
			mSensorManager.unregisterListener(this);
			mSensorManager = null;
		}
		synchronized (this) {
			mAcc = null;
		}
	}

	public void DispatchEvent() {
		while (!mKeyEvents.isEmpty()) {
			int[] e = mKeyEvents.remove(0);
			mMainApp.onKeyEvent(e[0], e[1]);
		}
		while (!mPenEvents.isEmpty()) {
			int[] e = mPenEvents.remove(0);
			mMainApp.onPenEvent(e[0], e[1], e[2], e[3], e[4]);
		}
		float[] acc;
		synchronized (this) {
			acc = mAcc;
			mAcc = null;
		}
		if (acc != null) {
			mMainApp.onAccEvent(acc[0], acc[1], acc[2]);
		}
	}
}
