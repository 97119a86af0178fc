package org.cocos2dx.lua;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.facebook.share.widget.ShareDialog;
import com.vellavik.commonsdk.KZExitCallback;
import com.vellavik.commonsdk.PayCallBack;
import com.zennobex.android.kzsdkjava.KZJAVAPlatform;

import loopback.PayServer;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;

import tw.com.mycard.paymentsdk.MyCardPayActivity;

/**
 * A cocos2d-x Lua game on AppActivity. The launcher is cocos2d-x: it starts the activity, calls
 * ThirdSDK and KZJAVAPlatform as the game's Lua would, runs the GL thread's queue, and is Android
 * giving back the sign-in and MyCard screens' results; it prints what Lua received.
 */
@RunWith(RobolectricTestRunner.class)
public class CocosLauncher {

	private AppActivity activity;

	private IntentForResult started() throws InterruptedException {
		IntentForResult started = null;
		for (int i = 0; i < 500 && started == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			started = shadowOf(activity).getNextStartedActivityForResult();
			Thread.sleep(10);
		}
		return started;
	}

	private void giveBack(IntentForResult started, int resultCode, Intent data) {
		System.out.println(">>> " + started.intent.getComponent().getShortClassName() + " answers " + resultCode + " " + (data == null ? "" : data.getExtras()));
		shadowOf(activity).receiveResult(started.intent, resultCode, data);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void lua() {
		shadowOf(activity.getGLLooper()).idle();
		System.out.println("--- Lua received: " + Cocos2dxLuaJavaBridge.received);
	}

	private static void said(String call, Object result) {
		System.out.println(">>> Lua " + call + " -> " + result);
	}

	@Test
	public void run() throws Exception {
		ShadowLog.stream = System.out;
		PayServer.start();
		activity = Robolectric.buildActivity(AppActivity.class).setup().get();
		KZJAVAPlatform kz = KZJAVAPlatform.getInstance();

		said("DeviceInfo.deviceInfo", DeviceInfo.deviceInfo(activity));
		said("ThirdSDK.getChannelId()", ThirdSDK.getChannelId());
		ThirdSDK.login("Google", "email", 1, 2, 3);
		giveBack(started(), Activity.RESULT_CANCELED, null);
		lua();
		ThirdSDK.login("Google", "email", 1, 2, 3);
		giveBack(started(), Activity.RESULT_OK, new Intent().putExtra("id", "110248495921238986420").putExtra("idToken", "eyJhbGciOiJSUzI1NiJ9.google"));
		lua();
		said("isLogin()", kz.isLogin());
		said("getToken()", kz.getToken());
		said("getChannelCode()", kz.getChannelCode());
		said("getIMEI()", kz.getIMEI());
		said("getMacAddress()", kz.getMacAddress());

		kz.setInfo("enterServer", "r1", "勇者", "12", "s9", "九区", "300", "2", "公会", "1700000000");
		kz.payPurchase("android.test.purchased", "宝石", "60颗宝石", "1", "150", "12321144221", "http://textPay", "TWD", new PayCallBack() {
			public void onSuccess(String msg) {
				said("pay onSuccess", msg);
			}

			public void onFail(String msg) {
				said("pay onFail", msg);
			}
		});
		IntentForResult myCard = started();
		Activity screen = Robolectric.buildActivity(MyCardPayActivity.class, myCard.intent).setup().get();
		giveBack(myCard, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());

		kz.logout();
		lua();
		ThirdSDK.fbShare("来玩", "一起冒险", "http://127.0.0.1:18080/game", "http://127.0.0.1:18080/game.png");
		giveBack(started(), Activity.RESULT_OK, new Intent().putExtra("access_token", "EAAGfacebooktoken").putExtra("user_id", "10153"));
		System.out.println("--- share dialog: " + ShareDialog.shown);

		kz.exit(new KZExitCallback() {
			public void onNo3rdExiterProvide() {
				said("exit", "onNo3rdExiterProvide: 游戏的退出界面");
			}

			public void onExit() {
				said("exit", "onExit");
			}
		});
		shadowOf(Looper.getMainLooper()).idle();
	}
}
