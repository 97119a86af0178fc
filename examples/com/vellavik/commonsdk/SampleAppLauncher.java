package com.vellavik.commonsdk;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

/** Starts the sample app as Android would: the launcher activity, then the activity it asks for. */
@RunWith(RobolectricTestRunner.class)
public class SampleAppLauncher {

	@Test
	public void run() throws Exception {
		ShadowLog.stream = System.out;
		MySplashActivity splash = Robolectric.setupActivity(MySplashActivity.class);
		ViewGroup layout = (ViewGroup) ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
		System.out.printf("splash: background #%06X, image shown: %s%n",
				((ColorDrawable) layout.getBackground()).getColor() & 0xFFFFFF,
				layout.getChildAt(0).getVisibility() == View.VISIBLE);

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Intent intent = shadowOf(splash).getNextStartedActivity();
		ActivityInfo target = splash.getPackageManager().resolveActivity(intent, 0).activityInfo;
		System.out.println("splash asks for action " + intent.getAction() + " -> " + target.name
				+ ", splash finishing: " + splash.isFinishing());

		intent.setComponent(new ComponentName(target.packageName, target.name));
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup screen = (ViewGroup) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
		for (int i = 0; i < screen.getChildCount(); i++) {
			if (screen.getChildAt(i) instanceof Button) {
				System.out.println("button: " + ((Button) screen.getChildAt(i)).getText());
			}
		}
	}
}
