package com.zennobex.android.jgxcore;

import android.content.Intent;
import android.util.Log;

import com.paypal.android.MEP.PayPal;
import com.paypal.android.MEP.PayPalPayment;

import java.math.BigDecimal;

public class PayPalPurchase {
	private static final String TAG = "PayPalPurchase";
	public static final int ACTIVITY_CODE_PAYPAL = 101;

	private JNIApp mMainApp = null;
	private PayPal mPayPal = null;
	private boolean mStarted = false;
	private String mGameName = "";
	private String mCustID = "";

	public PayPalPurchase(JNIApp app) {
		mMainApp = app;
	}

	public void initPayPal() {
		ResultDelegate.mFinished = false;
	}

	public void freePayPal() {
		mPayPal = null;
	}

	public void start(String gameName) {
		mGameName = gameName;
		mStarted = true;
	}

	public void stop() {
		mStarted = false;
	}

	// 发起支付: 结果由 ResultDelegate 记下, update() 中通知引擎
	public void purchase(String appID, int env, String recipient, String custId,
			String price, String currency, String items) {
		if (mPayPal == null || !appID.equals(mPayPal.getAppID())) {
			mPayPal = PayPal.initWithAppID(mMainApp.mMainActivity, appID, env);
		}
		PayPalPayment payment = new PayPalPayment();
		payment.setRecipient(recipient);
		payment.setCustomID(custId);
		payment.setSubtotal(new BigDecimal(price));
		payment.setCurrencyType(currency);
		payment.setMerchantName(mGameName);
		payment.setMemo(items);
		mCustID = custId;
		ResultDelegate.mFinished = false;
		final Intent intent = mPayPal.checkout(payment, mMainApp.mMainActivity,
				new ResultDelegate(ACTIVITY_CODE_PAYPAL));
		Log.i(TAG, "purchase:" + custId + " " + price + " " + currency);
		mMainApp.mMainActivity.runOnUiThread(new Runnable() {
			public void run() {
				mMainApp.mMainActivity.startActivityForResult(intent, ACTIVITY_CODE_PAYPAL);
			}
		});
	}

	// 引擎已处理完该支付
	public void finishPurchase(String appID, String recipient, String custID, String payKey) {
		Log.i(TAG, "finishPurchase:" + custID + " " + payKey);
		if (payKey.equals(ResultDelegate.mPayKey)) {
			ResultDelegate.mPayKey = "";
		}
	}

	public void update() {
		if (mStarted && ResultDelegate.mFinished) {
			ResultDelegate.mFinished = false;
			nativeOnPurchaseDone(ResultDelegate.mStatus, mCustID, ResultDelegate.mPayKey);
		}
	}

	private native void nativeOnPurchaseDone(int status, String custID, String payKey);
}
