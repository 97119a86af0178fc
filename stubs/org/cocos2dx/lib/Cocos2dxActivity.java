/*
 * Stand-in for cocos2d-x's Cocos2dxActivity (a host that is not rebuilt): the game's
 * activity. A FragmentActivity here, as GooglePlayPlatform casts the activity it is given.
 * The GL thread is played by a HandlerThread named "GLThread": runOnGLThread queues the
 * Runnable there, as the engine's GLSurfaceView.queueEvent does.
 */
package org.cocos2dx.lib;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

public class Cocos2dxActivity extends FragmentActivity {

	private HandlerThread mGLThread;
	private Handler mGLHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mGLThread = new HandlerThread("GLThread");
		mGLThread.start();
		mGLHandler = new Handler(mGLThread.getLooper());
	}

	public void runOnGLThread(Runnable runnable) {
		mGLHandler.post(runnable);
	}

	/** the GL thread's looper, for the host's part to wait on */
	public Looper getGLLooper() {
		return mGLThread.getLooper();
	}

	@Override
	protected void onDestroy() {
		mGLThread.quitSafely();
		super.onDestroy();
	}
}
