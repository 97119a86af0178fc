package com.zennobex.android.jgxcore;

import android.app.Activity;
import android.util.Log;

import com.android.vending.billing.InAppBilling;

import java.util.Hashtable;
import java.util.Vector;

import org.json.JSONObject;

public class GPPurchase {
	private static final String TAG = "GPPurchase";

	private Activity mMainActivity = null;
	private InAppBilling mBilling = null;
	private boolean mStarted = false;
	private Hashtable<String, String> mTokens = new Hashtable<String, String>(); // orderId -> purchaseToken
	private Vector<PayInfo> mNotifyList = new Vector<PayInfo>();

	private static class PayInfo {
		public int mStatus = 0; // 0:Failed 1:Successful
		public String mOrderId = "";
		public String mProductId = "";
		public String mPurchaseData = "";
	}

	public GPPurchase(Activity activity) {
		mMainActivity = activity;
	}

	public void startPurchase(String key) {
		if (mBilling == null) {
			mBilling = new InAppBilling(mMainActivity, key);
		}
		mStarted = true;
	}

	public void payPurchase(final String orderId, final String productID,
			String productType, String payLoad) {
		Log.i(TAG, "payPurchase:" + orderId + " " + productID);
		mBilling.purchase(productID, productType, payLoad, new InAppBilling.OnPurchaseFinishedListener() {
			public void onPurchaseFinished(int response, String purchaseData) {
				PayInfo payinfo = new PayInfo();
				payinfo.mOrderId = orderId;
				payinfo.mProductId = productID;
				if (response == InAppBilling.RESULT_OK) {
					payinfo.mStatus = 1;
					payinfo.mPurchaseData = purchaseData;
					try {
						mTokens.put(orderId, new JSONObject(purchaseData).getString("purchaseToken"));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				synchronized (mNotifyList) {
					mNotifyList.add(payinfo);
				}
			}
		});
	}

	// 消耗已购商品
	public void finishPurchase(String orderId) {
		String token = mTokens.remove(orderId);
		if (token != null && mBilling != null) {
			mBilling.consume(token);
		}
	}

	public void stopPurchase() {
		mStarted = false;
	}

	public void update() {
		if (mStarted) {
			synchronized (mNotifyList) {
				for (int i = 0; i < mNotifyList.size(); ++i) {
					PayInfo payinfo = mNotifyList.elementAt(i);
					nativeOnPurchaseDone(payinfo.mStatus, payinfo.mOrderId, payinfo.mProductId, payinfo.mPurchaseData);
				}
				mNotifyList.clear();
			}
		}
	}

	public void free() {
		mBilling = null;
	}

	private native void nativeOnPurchaseDone(int status, String orderId, String productId, String purchaseData);
}
