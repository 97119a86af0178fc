/*
 * Exiter that always calls onNo3rdExiterProvide on the UI thread, so callers fall back to their
 * own exit handling.
 */
package com.vellavik.commonsdk.platform;

import android.app.Activity;
import android.util.Log;

import com.vellavik.commonsdk.KZExitCallback;
import com.vellavik.commonsdk.KZExiter;

public class KZExiterImpl implements KZExiter {

	@Override
	public void exit(final Activity activity, final KZExitCallback callback) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Log.i("qihoo360","doExit");
				callback.onNo3rdExiterProvide();
			}});
	}

}
