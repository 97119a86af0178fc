package com.zennobex.android.jgxcore;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

// 游戏画面：GL线程在得到尺寸时initApp，之后每帧update()再draw()，间隔由setUpdateSpeed决定
public class HyperView extends GLSurfaceView {
	private JNIApp mMainApp = null;
	private long mInterval = 0;
	private long mLastFrame = 0;
	// 方向切换中：等画面得到新尺寸后再继续
	private boolean mOrientationChanging = false;

	public HyperView(JNIApp app) {
		super(app.mMainActivity);
		mMainApp = app;
		setRenderer(new Renderer() {
			public void onSurfaceCreated(GL10 gl, EGLConfig config) {
				if (mMainApp.bInited) {
					mMainApp.onEGLResume();
				}
			}

			public void onSurfaceChanged(GL10 gl, int width, int height) {
				mOrientationChanging = false;
				mMainApp.initApp(width, height);
			}

			public void onDrawFrame(GL10 gl) {
				long wait = mLastFrame + mInterval - System.currentTimeMillis();
				if (wait > 0) {
					try {
						Thread.sleep(wait);
					} catch (InterruptedException e) {
					}
				}
				mLastFrame = System.currentTimeMillis();
				if (!mOrientationChanging) {
					mMainApp.update();
					mMainApp.draw();
				}
			}
		});
	}

	public void setUpdateSpeed(int interval) {
		mInterval = interval;
	}

	public void onOrientationChanged() {
		mOrientationChanging = true;
	}

	@Override
	public void onPause() {
		if (mMainApp.bInited) {
			queueEvent(new Runnable() {
				public void run() {
					mMainApp.onEGLPause();
				}
			});
		}
		super.onPause();
	}
}
