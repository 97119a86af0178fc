/*
 * Stand-in for Facebook's login screen of the old Facebook Android SDK (a sign-in service
 * that is not rebuilt): shows which app asks for which permissions; "Log in" gives back a
 * new access token and its life in seconds, "Cancel" gives back a cancel.
 */
package com.facebook.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.UUID;

public class LoginActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent in = getIntent();
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView text = new TextView(this);
		text.setText("Log in to app " + in.getStringExtra(Facebook.CLIENT_ID)
				+ "\nPermissions: " + in.getStringExtra(Facebook.SCOPE));
		layout.addView(text);
		Button login = new Button(this);
		login.setText("Log in");
		login.setOnClickListener(v -> {
			Intent data = new Intent();
			data.putExtra(Facebook.TOKEN, UUID.randomUUID().toString().replace("-", ""));
			data.putExtra(Facebook.EXPIRES, String.valueOf(60L * 24 * 3600));
			setResult(RESULT_OK, data);
			finish();
		});
		layout.addView(login);
		Button cancel = new Button(this);
		cancel.setText("Cancel");
		cancel.setOnClickListener(v -> {
			setResult(RESULT_CANCELED);
			finish();
		});
		layout.addView(cancel);
		setContentView(layout);
	}
}
