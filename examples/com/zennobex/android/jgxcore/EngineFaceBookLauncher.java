package com.zennobex.android.jgxcore;

import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vellavik.android.d61mc.JGXActivity;

import com.facebook.android.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import engine.Engine;
import loopback.GraphServer;

/** Starts JGXActivity and does the engine's part of Facebook: login through the login screen, Graph requests, a dialog, logout. */
@RunWith(RobolectricTestRunner.class)
public class EngineFaceBookLauncher {

	@Test
	public void run() throws Exception {
		ShadowLog.stream = System.out;
		GraphServer.start();
		JGXActivity activity = Robolectric.setupActivity(JGXActivity.class);
		JNIFaceBook fb = (JNIFaceBook) activity.mApp.getFaceBook();
		fb.initWithAppId("4242");
		fb.login(new String[] { "email", "publish_actions" });
		shadowOf(Looper.getMainLooper()).idle();

		// the login screen: the person reads it and taps "Log in"
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, started.intent).setup().get();
		ViewGroup screen = (ViewGroup) login.findViewById(android.R.id.content);
		ViewGroup layout = (ViewGroup) screen.getChildAt(0);
		for (int i = 0; i < layout.getChildCount(); i++) {
			System.out.println("screen: " + ((TextView) layout.getChildAt(i)).getText());
		}
		layout.getChildAt(1).performClick();
		shadowOf(activity).receiveResult(started.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		fb.update();
		System.out.println("session valid: " + fb.isSessionValid() + ", token " + fb.getAccessToken() + ", expires " + fb.getExpirationDate());

		Bundle post = new Bundle();
		post.putString("message", "I got 100 points!");
		int done = Engine.calls("nativeOnFaceBookRequestDone").size() + 2;
		fb.requestWithGraphPath("me/feed", post, "POST");
		fb.requestWithGraphPath("me", new Bundle(), "GET");
		for (int i = 0; i < 100 && Engine.calls("nativeOnFaceBookRequestDone").size() < done; i++) {
			Thread.sleep(20);
			fb.update();
		}

		Bundle feed = new Bundle();
		feed.putString("link", "http://127.0.0.1:18080/game");
		fb.dialog("feed", feed);
		shadowOf(Looper.getMainLooper()).idle();
		fb.update();

		int events = Engine.calls("nativeOnFaceBookEvent").size() + 1;
		fb.logout();
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < 100 && Engine.calls("nativeOnFaceBookEvent").size() < events; i++) {
			Thread.sleep(20);
			fb.update();
		}
		System.out.println("session valid: " + fb.isSessionValid());
	}
}
