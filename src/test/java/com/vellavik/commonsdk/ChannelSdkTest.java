package com.vellavik.commonsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.ShareDialog;
import com.vellavik.android.d61mc.R;
import com.vellavik.commonsdk.platform.googlePlay.Constants;
import com.vellavik.commonsdk.platform.googlePlay.GooglePlayPlatform;

import java.util.Collections;

import loopback.GraphServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChannelSdkTest {

	private ActivityController<MainActivity> controller;
	private MainActivity activity;

	@Before
	public void setUp() {
		AccessToken.setCurrentAccessToken(null);
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** gives back the result of the activity the button started, as Android would */
	private void answer(int button, int resultCode, Intent data) {
		click(button);
		Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
		shadowOf(activity).receiveResult(started, resultCode, data);
	}

	private void googleLogin(String id, String idToken) {
		answer(R.id.google_login_button, Activity.RESULT_OK, new Intent().putExtra("id", id).putExtra("idToken", idToken));
	}

	@Test
	public void startUpReadsConfigIntoPlatform() {
		assertTrue(GooglePlayPlatform.instance != null);
		assertEquals("d61mc", Constants.GameID);
		assertEquals("http://127.0.0.1:18080/pay/googleplay", GooglePlayPlatform.PayURL);
		assertEquals(GooglePlayPlatform.PayURL, Constants.RequestURL);
		assertTrue(Constants.SandBoxMode);
	}

	@Test
	public void googleLoginShowsUser() {
		googleLogin("g-42", "id-token-42");
		assertEquals("ChannelUserID=g-42", text(R.id.channel_user_id));
		String token = text(R.id.token);
		assertTrue(token, token.contains("\"uid\":\"g-42\"") && token.contains("\"token\":\"id-token-42\"")
				&& token.contains("\"type\":\"googlenew\""));
		assertEquals("ChannelID=000001", text(R.id.channel_id));
		assertEquals("ChannelLabel===googleplay", text(R.id.channel_label));
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertEquals(token.substring(6), KZChannelProxy.getInstance().getToken());
		// turning the screen keeps the session
		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange();
		assertEquals(token.substring(6), KZChannelProxy.getInstance().getToken());
	}

	@Test
	public void googleLoginFailedReachesOnLoginFailed() {
		final String[] failed = new String[2];
		KZChannelProxy.getInstance().setUserListener(activity, new KZUserListener() {
			public void onLoginSuccess(KZUser user, Object extra) {
			}

			public void onLoginFailed(String reason, Object extra) {
				failed[0] = reason;
				failed[1] = (String) extra;
			}

			public void onLogout(String extra) {
			}
		});
		answer(R.id.google_login_button, Activity.RESULT_CANCELED, null);
		assertEquals("GooglePlaySDK--loginFailed0", failed[0]);
		assertEquals("Google", failed[1]);
	}

	@Test
	public void facebookLoginCancelledThenWithToken() {
		answer(R.id.facebook_login_button, Activity.RESULT_CANCELED, null);
		assertEquals("登陆失败", ShadowToast.getTextOfLatestToast());
		answer(R.id.facebook_login_button, Activity.RESULT_OK, new Intent().putExtra("access_token", "fb-tok").putExtra("user_id", "fb-9"));
		assertEquals("ChannelUserID=fb-9", text(R.id.channel_user_id));
		assertEquals("Token={\"type\":\"facebook\",\"token\":\"fb-tok\"}", text(R.id.token));
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void facebookLoginWithKeptToken() {
		AccessToken.setCurrentAccessToken(new AccessToken("kept", "fb-3"));
		click(R.id.facebook_login_button);
		assertEquals("ChannelUserID=fb-3", text(R.id.channel_user_id));
		assertTrue(GooglePlayPlatform.instance.isLogined());
	}

	@Test
	public void logoutClearsUserWithCallersExtra() {
		googleLogin("g-7", "t-7");
		click(R.id.logout_button);
		assertEquals("", text(R.id.channel_user_id));
		assertEquals("", text(R.id.token));
		assertEquals("登出成功", ShadowToast.getTextOfLatestToast());
		assertEquals("", KZChannelProxy.getInstance().getToken());
	}

	@Test
	public void shareHandsContentToDialog() {
		click(R.id.share_button);
		assertEquals("title=标题, description=详细描述, contentUrl=https://share.example/page, "
				+ "imageUrl=http://image5.tuku.cn/pic/gongyishuhua/wkh_fj01/043.jpg", ShareDialog.shown.toString());
	}

	@Test
	public void inviteHandsLinksToDialog() {
		click(R.id.invite_button);
		assertEquals("applinkUrl=http://hosting-rps.parseapp.com/applink.html, "
				+ "previewImageUrl=http://hosting-rps.parseapp.com/rps-preview-image.png", AppInviteDialog.shown.toString());
	}

	@Test
	public void exitReachesNo3rdExiter() {
		final String[] called = new String[1];
		KZChannelProxy.getInstance().exit(activity, new KZExitCallback() {
			public void onNo3rdExiterProvide() {
				called[0] = "no3rd";
			}

			public void onExit() {
				called[0] = "exit";
			}
		});
		assertEquals("no3rd", called[0]);
	}

	private boolean logged(String text) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppEventsLogger")) {
			if (item.msg.endsWith(text)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void lifecycleActivatesAndDeactivatesAppEvents() {
		assertTrue(logged("fb_mobile_activate_app"));
		assertTrue(!logged("fb_mobile_deactivate_app"));
		controller.pause();
		assertTrue(logged("fb_mobile_deactivate_app"));
	}

	@Test
	public void invitableFriendsFetchedForToken() throws Exception {
		GraphServer.start();
		GraphServer.post("fb-tok", "me/invitable_friends", Collections.singletonMap("name", "Ann"));
		GooglePlayPlatform platform = GooglePlayPlatform.instance;
		platform.requestInvitableFriends("fb-tok");
		for (int i = 0; i < 100 && platform.getInvitableFriends().isEmpty(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(platform.getInvitableFriends(), platform.getInvitableFriends().contains("\"name\":\"Ann\""));
		platform.requestInvitableFriends("");
		for (int i = 0; i < 100 && platform.getInvitableFriends().contains("Ann"); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("", platform.getInvitableFriends());
	}
}
