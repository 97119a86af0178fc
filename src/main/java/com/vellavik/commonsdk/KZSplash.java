package com.vellavik.commonsdk;

import android.app.Activity;

/**
 * 闪屏接口
 * 
 *
 */
public interface KZSplash {

	/**
	 * 播放闪屏
	 * @param activity 显示闪屏的Activity
	 * @param listener 播放完毕的监听
	 */
	public void play(Activity activity,KZSplashListener listener);
	
}
