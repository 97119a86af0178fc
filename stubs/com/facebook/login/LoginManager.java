/*
 * Stand-in for Facebook's LoginManager: starts FacebookActivity for result; the result that comes back
 * through CallbackManager makes the current access token (RESULT_OK with "access_token"), an error
 * (RESULT_OK with "error") or a cancel.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.Collection;

public class LoginManager {

	/** Facebook's request code of the login activity */
	public static final int REQUEST_CODE = 64206;

	private static LoginManager instance;

	public static synchronized LoginManager getInstance() {
		if (instance == null) {
			instance = new LoginManager();
		}
		return instance;
	}

	public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
		((CallbackManager.Impl) callbackManager).registerCallback(REQUEST_CODE, new CallbackManager.Callback() {
			@Override
			public void onActivityResult(int resultCode, Intent data) {
				if (resultCode == Activity.RESULT_OK && data != null && data.getStringExtra("access_token") != null) {
					AccessToken token = new AccessToken(data.getStringExtra("access_token"), data.getStringExtra("user_id"));
					AccessToken.setCurrentAccessToken(token);
					callback.onSuccess(new LoginResult(token));
				} else if (resultCode == Activity.RESULT_OK && data != null && data.getStringExtra("error") != null) {
					callback.onError(new FacebookException(data.getStringExtra("error")));
				} else {
					callback.onCancel();
				}
			}
		});
	}

	public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
		Log.d("LoginManager", "logInWithReadPermissions " + permissions);
		Intent intent = new Intent(activity, FacebookActivity.class);
		activity.startActivityForResult(intent, REQUEST_CODE);
	}

	public void logOut() {
		AccessToken.setCurrentAccessToken(null);
	}
}
