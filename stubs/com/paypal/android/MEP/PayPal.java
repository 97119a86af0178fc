/*
 * Stand-in for PayPal's mobile payment library (MEP, a billing service that is not rebuilt):
 * checkout() hands back the intent of the checkout page (PayPalActivity), which tells the
 * delegate the result: unpaid (canceled).
 */
package com.paypal.android.MEP;

import android.content.Context;
import android.content.Intent;

import java.io.Serializable;

public class PayPal {
	private final String mAppID;

	private PayPal(String appID) {
		mAppID = appID;
	}

	public static PayPal initWithAppID(Context context, String appID, int server) {
		return new PayPal(appID);
	}

	public String getAppID() {
		return mAppID;
	}

	public Intent checkout(PayPalPayment payment, Context context, PayPalResultDelegate delegate) {
		Intent intent = new Intent(context, PayPalActivity.class);
		intent.putExtra("appID", mAppID);
		intent.putExtra("payment", payment);
		intent.putExtra("delegate", (Serializable) delegate);
		return intent;
	}
}
