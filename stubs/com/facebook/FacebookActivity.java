/*
 * Stand-in for Facebook's login screen (started for result by LoginManager). No Facebook service
 * runs here: the screen closes as cancelled. The launcher or test gives back a login result instead,
 * with extras "access_token" and "user_id" (or "error"), as Android would.
 */
package com.facebook;

import android.app.Activity;
import android.os.Bundle;

public class FacebookActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED);
		finish();
	}
}
