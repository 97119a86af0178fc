/*
 * Activity lifecycle stub that logs each event and forwards most of them to KZStatSDK. It also
 * records in Var whether applicationInit, onCreate and onResume have run. getInstance creates one
 * shared instance lazily. onCreate does not reach KZStatSDK and only stores the screen orientation
 * in KZUtils.isLandscape, while onNewIntent only logs.
 */
package com.vellavik.commonsdk.platform;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.Log;

import com.vellavik.commonsdk.KZActivityStub;
import com.vellavik.commonsdk.KZStatSDK;
import com.vellavik.commonsdk.Var;
import com.vellavik.commonsdk.utils.KZUtils;
import com.vellavik.commonsdk.utils.PlatformFactory;

public class KZActivityStubImpl implements KZActivityStub {

	public static final String TAG = "vellavik";
	
	private static KZActivityStubImpl instance;
	
	/**
	 * The second null check inside the lock stops two threads that both passed the first check
	 * from each creating an instance.
	 */
	public static KZActivityStubImpl getInstance() {
		if(instance == null) {
			synchronized (KZActivityStubImpl.class) {
				if(instance == null) {
					instance = new KZActivityStubImpl();
				}
			}
		}
		return instance;
	}
	
	@Override
	public void applicationInit(final Activity context) {
		Log.i(TAG, "CurrentActivity = " + context.getClass().getName() + "....applicationInit");
		PlatformFactory factory = PlatformFactory.getInstance(context);
		// KZStatSDK is initialised only when the factory has loaded configInfo; the flag below is
		// set either way.
		if (factory.configInfo != null) {
			KZStatSDK.getInstance().applicationInit(context);
		}
		Var.applicationInitCalled = true;
	}

	@Override
	public void onCreate(final Activity context) {
		// Orientations other than landscape or portrait, such as undefined, leave
		// KZUtils.isLandscape at its previous value.
		if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			Log.i(TAG,"landscape");
			KZUtils.isLandscape = true;
		} else if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			Log.i(TAG,"portrait");
			KZUtils.isLandscape = false;
		}
		Var.onCreateCalled = true;
	}
	
	@Override
	public void onStart(final Activity context) {
		KZStatSDK.getInstance().onStart(context);
	}
	
	@Override
	public void onStop(final Activity context) {
		Log.i(TAG, "CurrentActivity = " + context.getClass().getName() + "....onStop");
		KZStatSDK.getInstance().onStop(context);
	}
	
	@Override
	public void onResume(final Activity context) {
		Log.i(TAG, "CurrentActivity = " + context.getClass().getName() + "....onResume");
		Var.onResumeCalled=true;
		KZStatSDK.getInstance().onResume(context);
	}
	
	@Override
	public void onPause(final Activity context) {
		Log.i(TAG, "CurrentActivity = " + context.getClass().getName() + "....onPause");
		KZStatSDK.getInstance().onPause(context);
	}
	
	@Override
	public void onRestart(final Activity context) {
		Log.i(TAG, "CurrentActivity = " + context.getClass().getName() + "....onRestart");
		KZStatSDK.getInstance().onRestart(context);
	}
	
	@Override
	public void onDestroy(final Activity context) {
		Log.i(TAG, "CurrentActivity = " + context.getClass().getName() + "....onDestroy");
		KZStatSDK.getInstance().onDestroy(context);
	}
	
	@Override
	public void applicationDestroy(Activity activity) {
		Log.i(TAG, "CurrentActivity = " + activity.getClass().getName() + "....applicationDestroy");
		KZStatSDK.getInstance().applicationDestroy(activity);
	}
		
	@Override
	public void onActivityResult(final Activity context, int requestCode, int resultCode, Intent data) {
		Log.i(TAG, "KZStatActivityStub onActivityResult");
		// The activity argument is dropped here, and KZStatSDK receives only the request code,
		// result code and intent.
		KZStatSDK.getInstance().onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onNewIntent(Intent intent) {
		// The event is only logged; the intent is not forwarded anywhere.
		Log.i(TAG, "XMStatActivityStub onNewIntent");
	}
}
