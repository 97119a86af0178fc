package com.zennobex.android.jgxcore;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.vellavik.android.d61mc.JGXActivity;

import com.facebook.android.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.List;

import engine.Engine;
import loopback.GraphServer;

@RunWith(RobolectricTestRunner.class)
public class EngineFaceBookTest {
	private JGXActivity activity;
	private JNIFaceBook fb;

	@Before
	public void start() {
		GraphServer.start();
		Engine.calls.clear();
		activity = Robolectric.setupActivity(JGXActivity.class);
		fb = (JNIFaceBook) activity.mApp.getFaceBook();
	}

	// login(permissions) 打开Facebook登录，返回的结果交给onActivityResult
	private void login(String[] permissions, int resultCode, Intent data) {
		fb.login(permissions);
		shadowOf(Looper.getMainLooper()).idle();
		IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), started.intent.getComponent().getClassName());
		shadowOf(activity).receiveResult(started.intent, resultCode, data);
		fb.update();
	}

	private Object[] event(int i) {
		return Engine.calls("nativeOnFaceBookEvent").get(i).args;
	}

	@Test
	public void loginGivesSessionAndLogoutEndsIt() throws Exception {
		fb.initWithAppId("4242");
		login(new String[] { "email" }, Activity.RESULT_OK,
				new Intent().putExtra("access_token", "tok1").putExtra("expires_in", "3600"));
		assertEquals(1, event(0)[0]);
		assertTrue(fb.isSessionValid());
		assertEquals("tok1", fb.getAccessToken());
		assertTrue(fb.getExpirationDate() > System.currentTimeMillis());

		fb.logout();
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < 100 && Engine.calls("nativeOnFaceBookEvent").size() < 2; i++) {
			Thread.sleep(20);
			fb.update();
		}
		assertEquals(3, event(1)[0]);
		assertFalse(fb.isSessionValid());
	}

	@Test
	public void cancelOrNoAppIdIsNotLoggedIn() {
		fb.login(null);
		shadowOf(Looper.getMainLooper()).idle();
		fb.update();
		assertArrayEquals(new Object[] { 2, 0 }, new Object[] { event(0)[0], event(0)[1] });

		fb.initWithAppId("4242");
		login(null, Activity.RESULT_CANCELED, null);
		assertArrayEquals(new Object[] { 2, 1 }, new Object[] { event(1)[0], event(1)[1] });
		assertFalse(fb.isSessionValid());
	}

	@Test
	public void requestAnswersItsIdUnlessCancelled() throws Exception {
		fb.initWithAppId("4242");
		login(null, Activity.RESULT_OK, new Intent().putExtra("access_token", "tok2").putExtra("expires_in", "0"));
		int cancelled = fb.requestWithGraphPath("me", new Bundle(), "GET");
		fb.cancelRequest(cancelled);
		Bundle post = new Bundle();
		post.putString("message", "hi");
		int posted = fb.requestWithGraphPath("me/feed", post, "POST");
		List<Engine.Call> done = Engine.calls("nativeOnFaceBookRequestDone");
		for (int i = 0; i < 100 && done.isEmpty(); i++) {
			Thread.sleep(20);
			fb.update();
			done = Engine.calls("nativeOnFaceBookRequestDone");
		}
		Thread.sleep(200);
		fb.update();
		done = Engine.calls("nativeOnFaceBookRequestDone");
		assertEquals(1, done.size());
		assertEquals(posted, done.get(0).args[0]);
		assertEquals(1, done.get(0).args[1]);
		assertTrue((String) done.get(0).args[2], ((String) done.get(0).args[2]).contains("_feed_"));
	}

	@Test
	public void dialogIsDone() {
		fb.initWithAppId("4242");
		Bundle params = new Bundle();
		params.putString("link", "http://example.com/game");
		fb.dialog("feed", params);
		shadowOf(Looper.getMainLooper()).idle();
		fb.update();
		assertEquals(1, Engine.calls("nativeOnFaceBookDialogDone").get(0).args[0]);
	}
}
