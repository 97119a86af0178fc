/*
 * Stand-in for Google's sign-in screen (started for result by GoogleSignInApi.getSignInIntent).
 * No Google account service runs here: the screen closes as cancelled. The launcher or test gives
 * back a sign-in result instead, with extras "id" and "idToken", as Android would.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.os.Bundle;

public class SignInActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED);
		finish();
	}
}
