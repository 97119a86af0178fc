package com.zennobex.android.jgxcore;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.util.Log;

public class JNIMusicPlayer {
	private final String TAG = "MusicPlayer";

	private JNIApp mMainApp = null;
	private MediaPlayer mPlayer = null;
	private String mURL = null;
	private float mVolume = 1.0f;
	private boolean mPaused = false;
	private boolean mFocusPaused = false;
	private volatile boolean mDone = false;

	public JNIMusicPlayer(JNIApp app) {
		mMainApp = app;
	}

	// url: res:// (assets/res), file:// or http; returns 1 when the music plays.
	public synchronized int play(String url, int loop) {
		stop();
		MediaPlayer mp = new MediaPlayer();
		try {
			if (url.startsWith("res://")) {
				AssetFileDescriptor afd = mMainApp.mAssetManager.openFd("res/" + url.substring(6));
				try {
					mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
				} finally {
					afd.close();
				}
			} else if (url.startsWith("file://")) {
				mp.setDataSource(url.substring(7));
			} else {
				mp.setDataSource(url);
			}
			mp.setLooping(loop != 0);
			mp.setVolume(mVolume, mVolume);
			mp.setOnCompletionListener(new OnCompletionListener() {
				public void onCompletion(MediaPlayer player) {
					mDone = true;
				}
			});
			mp.prepare();
			mp.start();
		} catch (Exception e) {
			Log.i(TAG, String.format("play error, %s", url));
			mp.release();
			return 0;
		}
		mPlayer = mp;
		mURL = url;
		return 1;
	}

	public synchronized void pause() {
		if (mPlayer != null && mPlayer.isPlaying()) {
			mPlayer.pause();
			mPaused = true;
		}
	}

	public synchronized void resume() {
		if (mPlayer != null && mPaused) {
			mPaused = false;
			mPlayer.start();
		}
	}

	public synchronized void stop() {
		if (mPlayer != null) {
			mPlayer.stop();
			mPlayer.release();
			mPlayer = null;
		}
		mPaused = false;
		mFocusPaused = false;
		mDone = false;
	}

	// vol: 0 - 100
	public synchronized void setVolume(int vol) {
		mVolume = vol / 100.0f;
		if (mPlayer != null) {
			mPlayer.setVolume(mVolume, mVolume);
		}
	}

	public synchronized void onPause() {
		if (mPlayer != null && mPlayer.isPlaying()) {
			mPlayer.pause();
			mFocusPaused = true;
		}
	}

	public synchronized void onResume() {
		if (mPlayer != null && mFocusPaused) {
			mFocusPaused = false;
			mPlayer.start();
		}
	}

	// on each update: a piece that ended is noted and its player freed.
	public synchronized void checkDone() {
		if (mDone) {
			Log.i(TAG, String.format("music done, %s", mURL));
			stop();
		}
	}
}
