package com.vellavik.commonsdk.platform;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;
import com.vellavik.commonsdk.utils.KZUtils;

import loopback.PayServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import tw.com.mycard.paymentsdk.MyCardPayActivity;

/**
 * A Unity game on KZActivity. The launcher is Unity: it starts the activity, calls its public
 * methods as the game's C# would, and is Android giving back the sign-in and MyCard screens'
 * results; it prints what the C# side got back and what Unity received.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityLauncher {

	private KZActivity activity;

	private void giveBack(int resultCode, Intent data) throws InterruptedException {
		IntentForResult started = null;
		for (int i = 0; i < 500 && started == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			started = shadowOf(activity).getNextStartedActivityForResult();
			Thread.sleep(10);
		}
		if (data == null) {
			// MyCard 的支付界面自己应答
			MyCardPayActivity screen = Robolectric.buildActivity(MyCardPayActivity.class, started.intent).setup().get();
			resultCode = shadowOf(screen).getResultCode();
			data = shadowOf(screen).getResultIntent();
		}
		System.out.println(">>> " + started.intent.getComponent().getShortClassName() + " answers " + resultCode + " " + data.getExtras());
		shadowOf(activity).receiveResult(started.intent, resultCode, data);
	}

	private static void cs(String call, Object result) {
		System.out.println(">>> C# " + call + " -> " + result);
	}

	@Test
	public void run() throws Exception {
		ShadowLog.stream = System.out;
		PayServer.start();
		KZUtils.UnityCallBack = true;
		activity = Robolectric.buildActivity(KZActivity.class).setup().get();

		cs("getChannelCode()", activity.getChannelCode());
		cs("getIMEI()", activity.getIMEI());
		cs("getMacAddress()", activity.getMacAddress());
		cs("isLogin()", activity.isLogin());
		activity.login("Google", new String[] { "email" });
		giveBack(Activity.RESULT_OK, new Intent().putExtra("id", "110248495921238986420").putExtra("idToken", "eyJhbGciOiJSUzI1NiJ9.google"));
		cs("isLogin()", activity.isLogin());
		cs("getToken()", activity.getToken());
		cs("getUserId_2()", activity.getUserId_2());

		activity.setInfo("r1", "勇者", "12", "s9", "九区", "300", "2", "公会");
		activity.payPurchase("android.test.purchased", "宝石", "60颗宝石", "1", "150", "12321144221", "http://textPay", "TWD");
		giveBack(0, null);
		System.out.println(">>> pay server got serverId " + PayServer.orders.get(0).fields.get("serverId"));

		activity.logout();
		cs("isLogin()", activity.isLogin());
		activity.showToast("欢迎");
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("--- toast: " + ShadowToast.getTextOfLatestToast());
		activity.exit();
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("--- Unity received: " + UnityPlayer.received);
	}
}
