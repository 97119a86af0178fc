package com.vellavik.commonsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

	@Test
	public void splashShowsOnManifestColourThenAsksForMain() {
		MySplashActivity splash = Robolectric.setupActivity(MySplashActivity.class);
		ViewGroup layout = (ViewGroup) ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(Color.parseColor("#1E1E1E"), ((ColorDrawable) layout.getBackground()).getColor());
		assertTrue(((ImageView) layout.getChildAt(0)).getDrawable() != null);
		assertNull(shadowOf(splash).getNextStartedActivity());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals("KZ.Main", next.getAction());
		assertEquals(MainActivity.class.getName(),
				splash.getPackageManager().resolveActivity(next, 0).activityInfo.name);
		assertTrue(splash.isFinishing());
	}
}
