package com.zennobex.android.jgxcore;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

public class JNIAudio {
	private AudioTrack mTrack = null;
	private Thread mThread = null;
	private int mBufferSize = 0;
	private volatile boolean mRunning = false;
	private volatile boolean mPaused = false;

	// the engine mixes the next pcm block (16 bit) of that many bytes.
	private native byte[] nativeGetPCM(int size);

	public synchronized void reset(int samplerate, int sampleprebuffer, int isstereo) {
		boolean running = mRunning;
		stopDevice();
		if (mTrack != null) {
			mTrack.release();
			mTrack = null;
		}
		int channel = isstereo != 0 ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO;
		mBufferSize = sampleprebuffer * (isstereo != 0 ? 4 : 2);
		int minsize = AudioTrack.getMinBufferSize(samplerate, channel, AudioFormat.ENCODING_PCM_16BIT);
		mTrack = new AudioTrack(AudioManager.STREAM_MUSIC, samplerate, channel, AudioFormat.ENCODING_PCM_16BIT,
				Math.max(minsize, mBufferSize), AudioTrack.MODE_STREAM);
		if (running) {
			startDevice();
		}
	}

	public synchronized void startDevice() {
		if (mTrack == null || mThread != null) {
			return;
		}
		mRunning = true;
		if (!mPaused) {
			mTrack.play();
		}
		mThread = new Thread(new Runnable() {
			public void run() {
				while (mRunning) {
					if (mPaused) {
						try {
							Thread.sleep(50);
						} catch (InterruptedException e) {
						}
						continue;
					}
					byte[] pcm = nativeGetPCM(mBufferSize);
					if (pcm != null && mRunning) {
						mTrack.write(pcm, 0, pcm.length);
					}
				}
			}
		});
		mThread.start();
	}

	public synchronized void stopDevice() {
		if (mThread == null) {
			return;
		}
		mRunning = false;
		// stop() wakes a write blocked on a paused, full track
		mTrack.stop();
		try {
			mThread.join();
		} catch (InterruptedException e) {
		}
		mThread = null;
	}

	public synchronized void onPause() {
		mPaused = true;
		if (mRunning) {
			mTrack.pause();
		}
	}

	public synchronized void onResume() {
		mPaused = false;
		if (mRunning) {
			mTrack.play();
		}
	}
}
