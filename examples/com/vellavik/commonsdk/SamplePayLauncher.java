package com.vellavik.commonsdk;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.vellavik.android.d61mc.R;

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
 * The sample app's Pay button: the order goes to the pay server stand-in (loopback), MyCard's pay
 * screen (a stand-in, answering unpaid) opens for result and Android gives its answer back.
 */
@RunWith(RobolectricTestRunner.class)
public class SamplePayLauncher {

	@Test
	public void run() throws Exception {
		ShadowLog.stream = System.out;
		PayServer.start();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

		System.out.println("\n>>> click Pay");
		activity.findViewById(R.id.pay_button).performClick();
		for (int i = 0; i < 500 && shadowOf(activity).peekNextStartedActivityForResult() == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		for (PayServer.Order o : PayServer.orders) {
			System.out.println(">>> pay server order " + o.payId + " AuthCode " + o.authCode);
		}
		IntentForResult req = shadowOf(activity).getNextStartedActivityForResult();
		System.out.println(">>> started for result (" + req.requestCode + "): " + req.intent.getComponent().getShortClassName()
				+ " " + req.intent.getExtras());
		MyCardPayActivity screen = Robolectric.buildActivity(MyCardPayActivity.class, req.intent).setup().get();
		shadowOf(activity).receiveResult(req.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		System.out.println("--- toast: " + ShadowToast.getTextOfLatestToast());
	}
}
