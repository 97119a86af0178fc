package com.vellavik.commonsdk;

/**
 * 闪屏播放完毕的监听
 * 
 *
 */
public interface KZSplashListener {

	/**
	 * 闪屏播放完毕
	 */
	public void onFinish();
	
}
