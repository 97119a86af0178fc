package com.vellavik.android.d61mc;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.zennobex.android.jgxcore.JNIApp;

// 引擎的入口Activity：加载引擎库，创建JNIApp并把Activity的事件转给它
public class JGXActivity extends Activity {

	static {
		System.loadLibrary("jgxcore");
	}

	public JNIApp mApp = new JNIApp();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApp.onCreate(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mApp.onResume();
	}

	@Override
	protected void onPause() {
		mApp.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		mApp.onDestroy();
		super.onDestroy();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		mApp.onWindowFocusChanged(hasFocus);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		mApp.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		return mApp.onCreateDialog(id);
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		mApp.onPrepareDialog(id, dialog);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return mApp.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return mApp.onKeyUp(keyCode, event) || super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		return mApp.onKeyLongPress(keyCode, event) || super.onKeyLongPress(keyCode, event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return mApp.onTouchEvent(event) || super.onTouchEvent(event);
	}
}
