package com.vellavik.commonsdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.vellavik.android.d61mc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The sample app's screen: Google login, logout, Facebook login, share, invite, exit.
 * The launcher is the person at the screen and Android: it clicks the buttons and gives back
 * the sign-in screens' results; it prints the screen and the toasts.
 */
@RunWith(RobolectricTestRunner.class)
public class SampleLoginLauncher {

	private MainActivity activity;

	private void click(int id, String name) {
		System.out.println("\n>>> click " + name);
		activity.findViewById(id).performClick();
	}

	private void giveBack(int resultCode, Intent data) {
		Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
		System.out.println(">>> " + started.getComponent().getShortClassName() + " answers " + resultCode + " " + (data == null ? "" : data.getExtras()));
		shadowOf(activity).receiveResult(started, resultCode, data);
	}

	private void screen() {
		System.out.println("--- screen ---");
		for (int id : new int[] { R.id.channel_user_id, R.id.token,
				R.id.channel_id, R.id.channel_label }) {
			System.out.println("  " + ((TextView) activity.findViewById(id)).getText());
		}
		System.out.println("--- toast: " + ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void run() {
		ShadowLog.stream = System.out;
		AccessToken.setCurrentAccessToken(null);
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();

		click(R.id.google_login_button, "Google login");
		giveBack(Activity.RESULT_OK, new Intent().putExtra("id", "110248495921238986420").putExtra("idToken", "eyJhbGciOiJSUzI1NiJ9.google"));
		screen();

		click(R.id.logout_button, "logout");
		screen();

		click(R.id.facebook_login_button, "Facebook login");
		giveBack(Activity.RESULT_CANCELED, null);
		screen();

		click(R.id.facebook_login_button, "Facebook login");
		giveBack(Activity.RESULT_OK, new Intent().putExtra("access_token", "EAAGfacebooktoken").putExtra("user_id", "10153"));
		screen();

		click(R.id.share_button, "share");
		click(R.id.invite_button, "invite");
		click(R.id.exit_button, "exit");
	}
}
