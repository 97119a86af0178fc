/*
 * Stand-in for the Facebook SDK (com.facebook): login started for result on FacebookActivity,
 * the result handed by CallbackManager to the registered callbacks, the access token, share and
 * invite dialogs that keep and print what they were shown, and app events written to the log.
 * Facebook is an outside sign-in service; only the members the SDK calls.
 */
package com.facebook;

import android.content.Context;
import android.util.Log;

public final class FacebookSdk {

	public static void sdkInitialize(Context context) {
		Log.d("FacebookSdk", "sdkInitialize " + context.getPackageName());
	}
}
