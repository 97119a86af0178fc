/*
 * Stand-in for Google Play's in-app billing (a billing service that is not rebuilt).
 * A purchase answers unpaid (user canceled); consuming needs no answer here.
 */
package com.android.vending.billing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class InAppBilling {
	public static final int RESULT_OK = 0;
	public static final int RESULT_USER_CANCELED = 1;

	public interface OnPurchaseFinishedListener {
		void onPurchaseFinished(int response, String purchaseData);
	}

	private final String mPackageName;

	public InAppBilling(Context context, String base64PublicKey) {
		mPackageName = context.getPackageName();
	}

	public void purchase(final String productId, final String type, final String payload,
			final OnPurchaseFinishedListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				Log.i("InAppBilling", "buy " + productId + " (" + type + ") for " + mPackageName + ": canceled");
				listener.onPurchaseFinished(RESULT_USER_CANCELED, null);
			}
		});
	}

	public void consume(String purchaseToken) {
	}
}
