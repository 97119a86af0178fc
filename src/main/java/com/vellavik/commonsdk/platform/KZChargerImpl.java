/*
 * Charger whose pay method hands a KZPayParams purchase to the GooglePlayPlatform from
 * PlatformFactory, running on the UI thread.
 */
package com.vellavik.commonsdk.platform;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.vellavik.commonsdk.KZChargeParams;
import com.vellavik.commonsdk.KZCharger;
import com.vellavik.commonsdk.KZConfig;
import com.vellavik.commonsdk.KZPayParams;
import com.vellavik.commonsdk.platform.googlePlay.GooglePlayPlatform;
import com.vellavik.commonsdk.utils.PlatformFactory;

public class KZChargerImpl implements KZCharger {

	@Override
	public void charge(Context context, KZChargeParams chargeParams) {
	}
	
	@Override
	public void pay(final Context context, final KZPayParams payParams) {
		((Activity)context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				GooglePlayPlatform GooglePlatform = PlatformFactory.getInstance((Activity)context).getGooglePlayPlatform();
				Log.d(KZConfig.TAG, GooglePlatform.toString());
				Log.d(KZConfig.TAG, payParams.getProductId());
				// The amount is converted with valueOfRMBYuan and then turned into a string, both
				// for this log line and for the purchase call.
				Log.d(KZConfig.TAG, payParams.getAmount().valueOfRMBYuan().toString());
				Log.d(KZConfig.TAG, payParams.getUnitName());
				Log.d(KZConfig.TAG, payParams.getUserId());
				Log.d(KZConfig.TAG, payParams.getChannel());
				
				Log.d(KZConfig.TAG, payParams.getCallbackUrl());
				Log.d(KZConfig.TAG, payParams.getCallbackInfo());

				Log.d(KZConfig.TAG, ""+payParams.getCallBack());

				// The arguments are positional, so their order must follow payPurchase's
				// parameters: product id, amount, unit name, description, user id, channel,
				// callback URL, callback info, then the callback.
				GooglePlatform.payPurchase(
						payParams.getProductId(), 
						payParams.getAmount().valueOfRMBYuan().toString(), 
						payParams.getUnitName(),
						payParams.getProductDesc(),
						payParams.getUserId(),
						payParams.getChannel(),
						payParams.getCallbackUrl(),
						payParams.getCallbackInfo(),
						payParams.getCallBack());
			}
		});
	}

}
