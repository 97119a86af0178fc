package com.vellavik.commonsdk;

import android.app.Activity;
import android.content.Intent;

/**
 * 
 * 统计渠道分析
 */
public interface KZStatCommonSDK {


	void onCreate(Activity activity);
	void onStart(Activity activity);
	void onResume(Activity activity);
	void onPause(Activity activity);
	void onStop(Activity activity);
	void onRestart(Activity activity);
	void onDestroy(Activity activity);
	void onActivityResult(int requestCode, int resultCode, Intent data);
	void applicationInit(Activity activity);
	
	/**
	 * 应用退出时调用
	 * @param activity
	 */
	void applicationDestroy(Activity activity);
	
}
