package com.vellavik.commonsdk;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 闪屏队列
 * 
 *
 */
public class KZSplashSequence {
	
	private List<KZSplash> list=new ArrayList<KZSplash>();

	/**
	 * 往队列中添加要播放的闪屏
	 * @param splash 要播放的闪屏
	 */
	public void addSplash(KZSplash splash){
		list.add(splash);
	}

	/**
	 * 开始播放闪屏队列
	 * @param activity 显示闪屏的Activity
	 * @param listener 播放完毕的监听
	 */
	public void play(final Activity activity,final KZSplashListener listener){
		play(activity, listener, 0);
	}

	private void play(final Activity activity,final KZSplashListener listener,final int index){
		if(index>=list.size()){
			listener.onFinish();
			return;
		}
		KZSplash splash=list.get(index);
		splash.play(activity, new KZSplashListener() {
			
			@Override
			public void onFinish() {
				play(activity, listener, index+1);
			}
		});
	}
	
	
}
