package com.zennobex.android.jgxcore;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.vellavik.android.d61mc.JGXActivity;

import com.mokredit.payment.MktPayment;
import com.paypal.android.MEP.PayPalActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

import loopback.KZBillingServer;
import loopback.LoopbackServer;

/** Starts JGXActivity and does the native engine's part for the KZ, MO9, PayPal and Google Play purchases (all unpaid). */
@RunWith(RobolectricTestRunner.class)
public class EnginePurchaseLauncher {
	JNIApp app;

	// the GL thread calls update() while the main thread runs
	void run(int frames) throws InterruptedException {
		for (int i = 0; i < frames; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			app.update();
			Thread.sleep(10);
		}
	}

	// the engine points the purchases at the billing servers (loopback stand-ins) before onCreate and initApp
	static void setProperties(JNIApp app, String key) {
		String url = "http://127.0.0.1:" + LoopbackServer.PORT;
		app.setProperty("KZPURCHASE_REQUESTORDER_URL", url + "/pay/getPayid");
		app.setProperty("KZPURCHASE_GETORDERSSTATUS_URL", url + "/pay/queryOrdersStatus");
		app.setProperty("KZPURCHASE_CONFIRMORDER_URL", url + "/pay/payComplete");
		app.setProperty("KZPURCHASE_WEBSERVICE_URL", url + "/m/pay.do?m=toPay");
		app.setProperty("KZPURCHASE_KEY", key);
		app.setProperty("MO9Purchase.PayURL", url + "/pay/mo9");
		app.setProperty("MO9_APPID", "d61mc");
	}

	String text(android.app.Activity page) {
		return ((TextView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0)).getText().toString();
	}

	@Test
	public void run() throws Exception {
		ShadowLog.stream = System.out;
		KZBillingServer.start("d61mc-key");
		ActivityController<JGXActivity> controller = Robolectric.buildActivity(JGXActivity.class);
		app = controller.get().mApp;
		setProperties(app, "d61mc-key");
		JGXActivity activity = controller.setup().get();
		app.initApp(800, 480);

		// KZ: order, web pay page, the player closes it, status polled
		app.KZStartPurchase(20, 10);
		app.KZPayPurchase("g1", "a1", "s1", "acc1", "r1", "6", "60 gems", "http://127.0.0.1:18080/cb", "000001", "ud", "3");
		run(100);
		String payId = KZBillingServer.lastPayId;
		System.out.println("order server got: " + KZBillingServer.orders.get(payId).fields);
		System.out.println("pay page was posted: " + KZBillingServer.orders.get(payId).form);
		for (int i = 0; i < app.mMainLayout.getChildCount(); i++) {
			if (app.mMainLayout.getChildAt(i) instanceof WebView) {
				System.out.println("pay page: " + shadowOf((WebView) app.mMainLayout.getChildAt(i)).getLastLoadDataWithBaseURL().data);
			}
		}
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		run(50);
		app.KZFinishPurchase(payId);
		run(50);
		System.out.println("confirmed at the server: " + KZBillingServer.lastConfirmed);

		// MO9: order, the plugin's page, its result back to the activity
		MO9Purchase mo9 = (MO9Purchase) app.getMO9Purchase();
		mo9.startPurchase(20, 10);
		mo9.payPurchase("gem1", "6", "Gems", "60 gems", "zh_CN", "CNY", "base", "u1", "000001", "cb", "ud");
		run(50);
		System.out.println("MO9 order server got: " + KZBillingServer.orders.get(KZBillingServer.lastPayId).fields);
		IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		MktPayment plugin = Robolectric.buildActivity(MktPayment.class, started.intent).setup().get();
		System.out.println("MO9 plugin page: " + text(plugin));
		shadowOf(activity).receiveResult(started.intent, shadowOf(plugin).getResultCode(), shadowOf(plugin).getResultIntent());
		run(10);

		// PayPal: checkout page
		app.PayPalStartPurchase("d61mc");
		app.PayPalPayPurchase("APP-80W284485P519543T", 0, "shop@example.com", "cust1", "4.99", "USD", "60 gems");
		Intent checkout = shadowOf(activity).getNextStartedActivity();
		System.out.println("PayPal page: " + text(Robolectric.buildActivity(PayPalActivity.class, checkout).setup().get()));
		run(10);

		// Google Play
		app.gpStartPurchase("base64-public-key");
		app.gpPayPurchase("o1", "gem1", "inapp", "payload");
		run(10);
		app.gpStopPurchase();
		app.PayPalStopPurchase();
		app.KZStopPurchase();
	}
}
