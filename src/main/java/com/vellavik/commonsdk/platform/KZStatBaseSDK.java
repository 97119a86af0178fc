/*
 * Stat SDK adapter that fetches the GooglePlayPlatform in applicationInit and tags it with the
 * SDKListening name. It then forwards start, resume, pause, destroy and activity results to that
 * platform, while the other callbacks do nothing.
 */
package com.vellavik.commonsdk.platform;

import android.app.Activity;
import android.content.Intent;

import com.vellavik.commonsdk.KZStatCommonSDK;
import com.vellavik.commonsdk.platform.googlePlay.GooglePlayPlatform;
import com.vellavik.commonsdk.utils.PlatformFactory;

public class KZStatBaseSDK implements KZStatCommonSDK {

	public String SDKListening="GooglePlaySDK";
	/**
	 * This field stays null until applicationInit runs, so that call must come before any
	 * forwarding method.
	 */
	private GooglePlayPlatform googlePlayPlatform=null;
	
	@Override
	public void applicationInit(Activity activity) {
		googlePlayPlatform =PlatformFactory.getInstance(activity).getGooglePlayPlatform();
		// The value is GooglePlaySDK unless the public field is changed before this call.
		googlePlayPlatform.SetSDKListening(SDKListening);
	}

	@Override
	public void onCreate(Activity activity) {
		
	}

	@Override
	public void onStart(Activity activity) {
		// Uses the platform captured in applicationInit; the activity argument is ignored.
		googlePlayPlatform.onStart();
	}

	@Override
	public void onStop(Activity activity) {

	}

	@Override
	public void onResume(Activity activity) {
		googlePlayPlatform.onResume();
	}

	@Override
	public void onPause(Activity activity) {
		googlePlayPlatform.onPause();
	}

	@Override
	public void onRestart(Activity activity) {
		
	}

	@Override
	public void onDestroy(Activity activity) {
		googlePlayPlatform.onDestroy();
	}

	@Override
	public void applicationDestroy(Activity activity) {
		
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		googlePlayPlatform.onActivityResult(requestCode, resultCode, data);
	}

}
