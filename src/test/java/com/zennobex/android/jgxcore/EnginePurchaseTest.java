package com.zennobex.android.jgxcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vellavik.android.d61mc.JGXActivity;

import com.mokredit.payment.MktPayment;
import com.paypal.android.MEP.PayPalActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import engine.Engine;
import loopback.KZBillingServer;

@RunWith(RobolectricTestRunner.class)
public class EnginePurchaseTest {
	static final String KZ = "KZPurchase.nativeOnPurchaseDone";

	ActivityController<JGXActivity> controller;
	JGXActivity activity;
	JNIApp app;

	@Before
	public void setUp() {
		KZBillingServer.start("key");
		Engine.calls.clear();
		controller = Robolectric.buildActivity(JGXActivity.class);
		app = controller.get().mApp;
		EnginePurchaseLauncher.setProperties(app, "key");
		activity = controller.setup().get();
		app.initApp(800, 480);
	}

	// the GL thread's update() and the main looper (its clock too) run until done
	void until(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; !done.getAsBoolean(); i++) {
			assertTrue("timed out", i < 300);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			app.update();
			Thread.sleep(10);
		}
	}

	List<Engine.Call> await(String name) throws InterruptedException {
		until(() -> !Engine.calls(name).isEmpty());
		return Engine.calls(name);
	}

	// KZ order asked and its signed form posted to the pay page; the page's payId
	String payKZ(int interval, int reconnect) throws InterruptedException {
		KZBillingServer.lastPayId = null;
		app.KZStartPurchase(interval, reconnect);
		app.KZPayPurchase("g1", "a1", "s1", "acc1", "r1", "6", "memo", "cb", "ch", "ud", "3");
		until(() -> KZBillingServer.lastPayId != null && KZBillingServer.orders.get(KZBillingServer.lastPayId).form != null);
		return KZBillingServer.lastPayId;
	}

	void closePage() {
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void kzUnpaidOrderIsSignedKeptPolledAndReported() throws Exception {
		String payId = payKZ(20, 10);
		KZBillingServer.Order order = KZBillingServer.orders.get(payId);
		assertEquals("acc1 6.0 memo 3", order.fields.get("accountid") + " " + order.fields.get("payprice") + " "
				+ order.fields.get("paymemo") + " " + order.fields.get("payTypeId"));
		assertEquals(KZBillingServer.UNPAID, order.status); // sign verified
		closePage();
		assertEquals(Arrays.asList(-1, -1, payId, "g1", "a1", "s1", "acc1", "r1", "6.00", "memo", "cb", "ch", "ud"),
				Arrays.asList(await(KZ).get(0).args));
		File history = new File(activity.getFilesDir(), "kzpurchasehistory.dat");
		assertTrue(new String(Files.readAllBytes(history.toPath()), "UTF-8").contains(payId));
	}

	@Test
	public void kzPaidOrderReportsSuccessAndIsConfirmed() throws Exception {
		String payId = payKZ(20, 10);
		KZBillingServer.pay(payId);
		closePage();
		assertEquals(1, await(KZ).get(0).args[0]);
		app.KZFinishPurchase(payId);
		until(() -> KZBillingServer.orders.get(payId).status == KZBillingServer.CONFIRMED);
	}

	@Test
	public void kzStatusBranches() throws Exception {
		// wrong sign: verify error is polled again without telling the engine, until it is paid
		KZBillingServer.start("server-key");
		String payId = payKZ(0, -1);
		closePage();
		until(() -> KZBillingServer.orders.get(payId).status == KZBillingServer.VERIFYERROR);
		int[] polls = {0};
		until(() -> ++polls[0] > 30);
		assertTrue(Engine.calls(KZ).isEmpty());
		KZBillingServer.pay(payId);
		assertEquals(Arrays.asList(1, 1), Arrays.asList(await(KZ).get(0).args).subList(0, 2));
		app.KZFinishPurchase(payId);
		// an order the server does not know is confirmed away, unreported
		Engine.calls.clear();
		String lost = payKZ(0, -1);
		KZBillingServer.start("key");
		closePage();
		until(() -> lost.equals(KZBillingServer.lastConfirmed));
		assertTrue(Engine.calls(KZ).isEmpty());
	}

	@Test
	public void mo9UnpaidPluginAnswerReachesEngine() throws Exception {
		MO9Purchase mo9 = (MO9Purchase) app.getMO9Purchase();
		mo9.startPurchase(20, 10);
		mo9.payPurchase("gem1", "6", "Gems", "60 gems", "zh_CN", "CNY", "base", "u1", "ch", "cb", "ud");
		until(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
		IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(100, started.requestCode);
		MktPayment plugin = Robolectric.buildActivity(MktPayment.class, started.intent).setup().get();
		String payId = KZBillingServer.lastPayId;
		TextView page = (TextView) ((ViewGroup) plugin.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(page.getText().toString().contains("payId=" + payId));
		shadowOf(activity).receiveResult(started.intent, shadowOf(plugin).getResultCode(), shadowOf(plugin).getResultIntent());
		assertEquals(Arrays.asList(0, "gem1", payId, "ud"), Arrays.asList(await("MO9Purchase.nativeOnPurchaseDone").get(0).args));
	}

	@Test
	public void payPalUnpaidResultReachesEngine() throws Exception {
		app.PayPalStartPurchase("Game");
		app.PayPalPayPurchase("APP-1", 0, "shop@example.com", "cust1", "4.99", "USD", "60 gems");
		Intent checkout = shadowOf(activity).getNextStartedActivity();
		Robolectric.buildActivity(PayPalActivity.class, checkout).setup();
		assertEquals(Arrays.asList(0, "cust1", ""), Arrays.asList(await("PayPalPurchase.nativeOnPurchaseDone").get(0).args));
	}

	@Test
	public void googlePlayUnpaidResultReachesEngine() throws Exception {
		app.gpStartPurchase("base64key");
		app.gpPayPurchase("o1", "gem1", "inapp", "payload");
		assertEquals(Arrays.asList(0, "o1", "gem1", ""), Arrays.asList(await("GPPurchase.nativeOnPurchaseDone").get(0).args));
	}
}
