package com.zennobex.android.jgxcore;

import com.paypal.android.MEP.PayPalResultDelegate;

import java.io.Serializable;

/**
 * Receives PayPal payment results and stores them in static fields.
 */
public class ResultDelegate implements PayPalResultDelegate, Serializable {
	/**
	 * All results live in static fields, so every instance shares one result. A new delegate
	 * overwrites mCode but keeps the previous status and finished flag.
	 */
	private static final long serialVersionUID = 10001L;
	public static int mCode = 0;  // 结果回调对应的Code
	public static int mStatus = 0; // 支付状体
	public static boolean mFinished = false; // 是否完成
	public static String mPayKey = "";  //paykey方式
	
	/**
	 * Construct with a Request Code. Defined by calling Activity.
	 * 
	 * @param code The request code assigned to a Result Activity before it is started.
	 */
	ResultDelegate(int code) {
		mCode = code;
	}
	
	@Override
	public void onPaymentSucceeded(String payKey, String paymentStatus) {
		synchronized(this) {
			// Only success sets 1. Failure and cancel both leave 0, so mFinished alone tells a
			// finished failure from no result yet.
			mStatus = 1;
			mPayKey = payKey;
			mFinished = true;
		} 
	}

	@Override
	public void onPaymentFailed(String paymentStatus, String correlationID, String payKey, String errorID, String errorMessage) {
		synchronized(this) {
			mStatus = 0;
			mFinished = true;
	    }
	}

	@Override
	public void onPaymentCanceled(String paymentStatus) {
		synchronized(this) {
			mStatus = 0;
			mFinished = true;
        }
	}
}
