package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.share.widget.ShareDialog;
import com.unity3d.player.UnityPlayer;
import com.vellavik.commonsdk.KZExitCallback;
import com.vellavik.commonsdk.PayCallBack;
import com.vellavik.commonsdk.platform.KZActivity;
import com.vellavik.commonsdk.utils.KZUtils;
import com.zennobex.android.kzsdkjava.KZJAVAPlatform;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import loopback.PayServer;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import tw.com.mycard.paymentsdk.MyCardPayActivity;

@RunWith(RobolectricTestRunner.class)
public class EntryPointsTest {
	private static final String TOKEN = "{\"type\":\"googlenew\",\"uid\":\"g-7\",\"token\":\"t-7\",\"sign\":\"d61mc\"}";

	@Before
	public void setUp() {
		PayServer.start();
		AccessToken.setCurrentAccessToken(null);
		Cocos2dxLuaJavaBridge.received.clear();
	}

	/** gives back the result of the screen the activity started, as Android would */
	private static void answer(Activity a, int resultCode, Intent data) throws InterruptedException {
		IntentForResult req = null;
		for (int i = 0; i < 500 && req == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			req = shadowOf(a).getNextStartedActivityForResult();
			Thread.sleep(10);
		}
		if (data == null && resultCode == Activity.RESULT_OK) {
			// MyCard 的支付界面自己应答
			MyCardPayActivity screen = Robolectric.buildActivity(MyCardPayActivity.class, req.intent).setup().get();
			data = shadowOf(screen).getResultIntent();
		}
		shadowOf(a).receiveResult(req.intent, resultCode, data);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Intent google() {
		return new Intent().putExtra("id", "g-7").putExtra("idToken", "t-7");
	}

	private static List<String> lua(AppActivity a) {
		shadowOf(a.getGLLooper()).idle();
		return Cocos2dxLuaJavaBridge.received;
	}

	@Test
	public void unityGameLogsInPaysWithServerIdAndExits() throws Exception {
		KZUtils.UnityCallBack = true;
		UnityPlayer.received.clear();
		KZActivity a = Robolectric.setupActivity(KZActivity.class);
		a.login("Google", new String[] { "email" });
		answer(a, Activity.RESULT_OK, google());
		KZUtils.UnityCallBack = false;
		assertEquals(Arrays.asList(1, TOKEN, "g-7", "000001"), Arrays.asList(a.isLogin(), a.getToken(), a.getUserId_2(), a.getChannelCode()));
		a.setInfo("r1", "勇者", "12", "s9", "九区", "300", "2", "公会");
		int n = PayServer.orders.size();
		a.payPurchase("android.test.purchased", "宝石", "60颗", "1", "150", "u1", "http://textPay", "TWD");
		answer(a, Activity.RESULT_OK, null);
		assertEquals("s9", PayServer.orders.get(n).fields.get("serverId"));
		a.logout();
		assertEquals(0, a.isLogin());
		a.exit();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("GooglePlaySDK.onLoginFinisch(1)", "VELLAVIK.exit(0)"), UnityPlayer.received);
		assertTrue(a.isFinishing());
	}

	@Test
	public void luaLoginResultsReachLuaOnGLThread() throws Exception {
		AppActivity a = Robolectric.setupActivity(AppActivity.class);
		ThirdSDK.login("Google", "email", 1, 2, 3);
		answer(a, Activity.RESULT_CANCELED, null);
		ThirdSDK.login("Google", "email", 1, 2, 3);
		answer(a, Activity.RESULT_OK, google());
		KZJAVAPlatform.getInstance().logout();
		assertEquals(Arrays.asList("2:nothing@GLThread", "1:" + TOKEN + "@GLThread", "3:nothing@GLThread"), lua(a));
	}

	@Test
	public void fbShareLoggedOutLogsInWithFacebookThenShares() throws Exception {
		AppActivity a = Robolectric.setupActivity(AppActivity.class);
		ShareDialog.shown = null;
		ThirdSDK.fbShare("来玩", "冒险", "http://127.0.0.1/g", "http://127.0.0.1/g.png");
		answer(a, Activity.RESULT_CANCELED, null);
		assertNull(ShareDialog.shown);
		ThirdSDK.fbShare("来玩", "冒险", "http://127.0.0.1/g", "http://127.0.0.1/g.png");
		answer(a, Activity.RESULT_OK, new Intent().putExtra("access_token", "fb-1").putExtra("user_id", "10153"));
		assertEquals("title=来玩, description=冒险, contentUrl=http://127.0.0.1/g, imageUrl=http://127.0.0.1/g.png", ShareDialog.shown.toString());
		assertEquals(1, KZJAVAPlatform.getInstance().isLogin());
		assertTrue(lua(a).isEmpty());
	}

	@Test
	public void kzJavaPlatformSetInfoPayAndExit() throws Exception {
		AppActivity a = Robolectric.setupActivity(AppActivity.class);
		KZJAVAPlatform kz = KZJAVAPlatform.getInstance();
		final List<String> heard = new ArrayList<String>();
		kz.setInfo("enterServer", "r1", "勇者", "12", "s7", "七区", "300", "2", "公会", "1700000000");
		int n = PayServer.orders.size();
		kz.payPurchase("android.test.purchased", "宝石", "60颗", "1", "150", "u1", "http://textPay", "TWD", new PayCallBack() {
			public void onSuccess(String msg) {
				heard.add("success " + msg);
			}

			public void onFail(String msg) {
				heard.add("fail " + msg);
			}
		});
		answer(a, Activity.RESULT_OK, null);
		PayServer.Order o = PayServer.orders.get(n);
		assertEquals("s7", o.fields.get("serverId"));
		kz.exit(new KZExitCallback() {
			public void onNo3rdExiterProvide() {
				heard.add("game exit");
			}

			public void onExit() {
				heard.add("channel exit");
			}
		});
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("fail 0:android.test.purchased:" + o.payId + ":TWD:150", "game exit"), heard);
	}

	@Test
	public void deviceInfoHasTenFieldsWithChannel() {
		AppActivity a = Robolectric.setupActivity(AppActivity.class);
		String[] f = DeviceInfo.deviceInfo(a).split("\\|");
		assertEquals(10, f.length);
		assertEquals(Build.MANUFACTURER + " " + Build.MODEL, f[0]);
		assertTrue(f[3].matches("\\d+x\\d+px"));
		assertEquals(Arrays.asList("Android", Build.VERSION.RELEASE, "null", "null", "null", "000001"), Arrays.asList(f).subList(4, 10));
	}
}
