/* Stand-in for Facebook's app events logger: each event is written to the log (tag AppEventsLogger). */
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.math.BigDecimal;
import java.util.Currency;

public class AppEventsLogger {

	private static final String TAG = "AppEventsLogger";

	private final String packageName;

	private AppEventsLogger(Context context) {
		packageName = context.getPackageName();
	}

	public static AppEventsLogger newLogger(Context context) {
		return new AppEventsLogger(context);
	}

	public static void activateApp(Context context) {
		Log.i(TAG, context.getPackageName() + " fb_mobile_activate_app");
	}

	public static void deactivateApp(Context context) {
		Log.i(TAG, context.getPackageName() + " fb_mobile_deactivate_app");
	}

	public void logPurchase(BigDecimal amount, Currency currency) {
		Bundle parameters = new Bundle();
		parameters.putString("fb_currency", currency.getCurrencyCode());
		logEvent("fb_mobile_purchase", amount.doubleValue(), parameters);
	}

	public void logEvent(String eventName) {
		Log.i(TAG, packageName + " " + eventName);
	}

	public void logEvent(String eventName, double valueToSum, Bundle parameters) {
		StringBuilder text = new StringBuilder(packageName + " " + eventName + " " + valueToSum);
		for (String key : parameters.keySet()) {
			text.append(' ').append(key).append('=').append(parameters.get(key));
		}
		Log.i(TAG, text.toString());
	}
}
