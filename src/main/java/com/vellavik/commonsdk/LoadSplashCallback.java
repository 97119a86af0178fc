package com.vellavik.commonsdk;

/**
 * 闪屏图片加载完毕的回调
 *
 */
public interface LoadSplashCallback {

	/**
	 * 图片加载成功
	 */
	public void onLoadSuccess();

}
