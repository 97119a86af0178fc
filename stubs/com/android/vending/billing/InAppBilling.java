/*
 * Stand-in for Google Play's in-app billing (a billing service that is not rebuilt).
 * A purchase answers unpaid (user canceled) unless a test's own call set it paid; a paid one
 * gets a purchase record with its purchase token; consuming it needs no answer here.
 */
package com.android.vending.billing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONObject;

import java.util.UUID;

public class InAppBilling {
	public static final int RESULT_OK = 0;
	public static final int RESULT_USER_CANCELED = 1;

	public interface OnPurchaseFinishedListener {
		void onPurchaseFinished(int response, String purchaseData);
	}

	private static boolean sPaid = false;

	private final String mPackageName;

	public InAppBilling(Context context, String base64PublicKey) {
		mPackageName = context.getPackageName();
	}

	/** a test's own call: the next purchases are paid */
	public static void setPaid(boolean paid) {
		sPaid = paid;
	}

	public void purchase(final String productId, final String type, final String payload,
			final OnPurchaseFinishedListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				Log.i("InAppBilling", "buy " + productId + " (" + type + ") for " + mPackageName + ": " + (sPaid ? "paid" : "canceled"));
				if (!sPaid) {
					listener.onPurchaseFinished(RESULT_USER_CANCELED, null);
					return;
				}
				String token = UUID.randomUUID().toString();
				JSONObject data = new JSONObject();
				try {
					data.put("orderId", "GPA." + token.substring(0, 8));
					data.put("packageName", mPackageName);
					data.put("productId", productId);
					data.put("purchaseTime", System.currentTimeMillis());
					data.put("purchaseState", 0);
					data.put("developerPayload", payload);
					data.put("purchaseToken", token);
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
				listener.onPurchaseFinished(RESULT_OK, data.toString());
			}
		});
	}

	public void consume(String purchaseToken) {
	}
}
