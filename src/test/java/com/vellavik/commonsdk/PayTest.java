package com.vellavik.commonsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.vellavik.android.d61mc.R;
import com.vellavik.commonsdk.platform.googlePlay.GooglePlayPlatform;
import com.zennobex.android.jgxcore.JSONHttpRequest;
import com.zennobex.android.jgxcore.JSONHttpRequestListener;
import com.zennobex.android.jgxcore.JSONHttpRequestStub;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import loopback.LoopbackServer;
import loopback.PayServer;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import tw.com.mycard.paymentsdk.MyCardPayActivity;

@RunWith(RobolectricTestRunner.class)
public class PayTest {
	private static final String URL = "http://127.0.0.1:" + LoopbackServer.PORT;

	@Before
	public void setUp() {
		PayServer.start();
	}

	private static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	private static boolean logged(String tag, String text) {
		return ShadowLog.getLogsForTag(tag).stream().filter(l -> l.msg.equals(text)).count() == 1;
	}

	private static boolean paid(String message) {
		return logged(KZConfig.TAG, "===pay onSuccess///" + message);
	}

	// Pay按钮: 订单到服务器, MyCard以该订单的AuthCode启动
	private static PayServer.Order pay(MainActivity a) throws InterruptedException {
		int n = PayServer.orders.size();
		a.findViewById(R.id.pay_button).performClick();
		await(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
		PayServer.Order o = PayServer.orders.get(n);
		assertEquals(o.authCode, shadowOf(a).peekNextStartedActivityForResult().intent.getStringExtra("authCode"));
		return o;
	}

	// MyCard的支付界面应答, 结果交回游戏
	private static void myCard(MainActivity a) {
		IntentForResult req = shadowOf(a).getNextStartedActivityForResult();
		MyCardPayActivity screen = Robolectric.buildActivity(MyCardPayActivity.class, req.intent).setup().get();
		shadowOf(a).receiveResult(req.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	@Test
	public void unpaidPayEndsInOnFail() throws Exception {
		MainActivity a = Robolectric.setupActivity(MainActivity.class);
		KZChannelProxy.getInstance().setExtData(a, "{\"_id\":\"1\",\"roleId\":\"r1\",\"roleName\":\"n\",\"roleLevel\":\"3\","
				+ "\"zoneId\":\"s9\",\"zoneName\":\"z\",\"balance\":\"0\",\"vip\":\"0\",\"partyName\":\"p\"}");
		PayServer.Order o = pay(a);
		assertEquals("1", o.fields.get("model"));
		assertEquals("android.test.purchased 150 12321144221 TWD 000001 http://textPay s9", String.join(" ", o.fields.get("itemid"),
				o.fields.get("price"), o.fields.get("uid"), o.fields.get("cuurrency"), o.fields.get("channel"), o.fields.get("cburl"), o.fields.get("serverId")));
		myCard(a);
		assertTrue(logged(KZConfig.TAG, "===pay onFail///0:android.test.purchased:" + o.payId + ":TWD:150"));
		assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void paidPayConfirmedOnceAndHistoryReloaded() throws Exception {
		MainActivity a = Robolectric.setupActivity(MainActivity.class);
		PayServer.Order o1 = pay(a);
		myCard(a);
		PayServer.setPaid(o1.payId);
		// 新的GooglePlayPlatform从googlePlayhistory.dat读回o1
		MainActivity b = Robolectric.setupActivity(MainActivity.class);
		GooglePlayPlatform.instance.setIntervalAndCount("1", "10");
		PayServer.Order o2 = pay(b);
		PayServer.setPaid(o2.payId);
		MyCardPayActivity.setPaid(o2.authCode);
		myCard(b);
		await(() -> paid("1:android.test.purchased:" + o1.payId + ":TWD:"));
		assertTrue(paid("1:android.test.purchased:" + o1.payId + ":TWD:"));
		assertTrue(paid("1:android.test.purchased:" + o2.payId + ":TWD:150"));
		assertTrue(ShadowLog.getLogsForTag("AppEventsLogger").stream().anyMatch(l -> l.msg.contains("fb_mobile_purchase 4.32")));
		assertTrue(ShadowLog.getLogsForTag("AppEventsLogger").stream().noneMatch(l -> l.msg.contains("add_to_cart")));
	}

	@Test
	public void refusedOrderEndsInOnFail() throws Exception {
		MainActivity a = Robolectric.setupActivity(MainActivity.class);
		List<String> fails = new ArrayList<String>();
		KZChannelProxy.getInstance().pay(a, "150", "宝石", "1", "TWD", "http://textPay", "android.test.purchased", "商品描述", "", "000001",
				new PayCallBack() {
					public void onSuccess(String message) {
					}

					public void onFail(String message) {
						fails.add(message);
					}
				});
		await(() -> !fails.isEmpty());
		assertEquals(Arrays.asList("0:::TWD:"), fails);
		assertNull(shadowOf(a).getNextStartedActivityForResult());
	}

	@Test
	public void jsonRequestErrorsAndCancel() throws Exception {
		LoopbackServer.handle("/pay/text", ex -> LoopbackServer.reply(ex, 200, "<html>"));
		List<String> heard = new ArrayList<String>();
		JSONHttpRequestListener l = new JSONHttpRequestListener() {
			public void OnJSONRequestDone(JSONHttpRequestStub stub) {
				heard.add("done " + stub.mUserData);
			}

			public void OnJSONRequestError(JSONHttpRequestStub stub, int code) {
				heard.add("error " + stub.mUserData + " " + code);
			}

			public void OnJSONRequestCancel(JSONHttpRequestStub stub) {
				heard.add("cancel " + stub.mUserData);
			}
		};
		List<NameValuePair> p = Arrays.asList(new BasicNameValuePair("model", "3"), new BasicNameValuePair("payIds", "x"));
		JSONHttpRequest req = new JSONHttpRequest(RuntimeEnvironment.getApplication());
		req.cancel(req.request(URL + PayServer.PATH, p, l, "a"));
		req.request(URL + "/pay/none", p, l, "b");
		req.request(URL + "/pay/text", p, l, "c");
		await(() -> heard.size() == 3);
		assertEquals(Arrays.asList("cancel a", "error b 404", "error c -1"), heard);
	}
}
