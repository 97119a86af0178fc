package com.vellavik.commonsdk;

import android.app.Activity;
import android.content.Intent;

/**
 * Activity 生命周期转发
 */
public interface KZActivityStub {

	public void applicationInit(Activity activity);

	public void onCreate(Activity activity);

	public void onStart(Activity activity);

	public void onStop(Activity activity);

	public void onResume(Activity activity);

	public void onPause(Activity activity);

	public void onRestart(Activity activity);

	public void onDestroy(Activity activity);

	/**
	 * 应用退出时调用
	 */
	public void applicationDestroy(Activity activity);

	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

	public void onNewIntent(Intent intent);
}
