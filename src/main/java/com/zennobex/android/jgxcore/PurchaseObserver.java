package com.zennobex.android.jgxcore;

import android.app.PendingIntent;
import android.content.Intent;

// ResponseHandler 把计费结果转给的观察者
public interface PurchaseObserver {
	void onBillingSupported(boolean supported, String type);

	void startBuyPageActivity(PendingIntent pendingIntent, Intent intent);

	void onSignedDataReceive(String signedData, String signature);

	void onPurchaseStateChange(Consts.PurchaseState purchaseState, String productId,
			String orderId, long purchaseTime, String developerPayload);

	void onRequestPurchaseResponse(BillingService.RequestPurchase request,
			Consts.ResponseCode responseCode);

	void onRestoreTransactionsResponse(BillingService.RestoreTransactions request,
			Consts.ResponseCode responseCode);
}
