/*
 * Relays billing results to at most one registered PurchaseObserver, one method per kind of
 * result. Each relay method checks that an observer is set and passes its arguments straight on;
 * with none registered the result is dropped. The Context arguments are accepted but not passed
 * on.
 */
package com.zennobex.android.jgxcore;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class ResponseHandler {
    /**
     * The one current receiver, replaced by each register call and cleared by unregister.
     */
    private PurchaseObserver sPurchaseObserver;

    private final String TAG = "ResponseHandler";

    public ResponseHandler() {
    }

    public synchronized void register(PurchaseObserver observer) {
        sPurchaseObserver = observer;
    }

    /**
     * Clears the observer whatever argument is given, even when a different observer is currently
     * registered.
     */
    public synchronized void unregister(PurchaseObserver observer) {
        sPurchaseObserver = null;
    }

    public void checkBillingSupportedResponse(boolean supported, String type) {
        if (sPurchaseObserver != null) {
            sPurchaseObserver.onBillingSupported(supported, type);
        }
    }

    public void buyPageIntentResponse(PendingIntent pendingIntent, Intent intent) {
        if (sPurchaseObserver != null) {
            sPurchaseObserver.startBuyPageActivity(pendingIntent, intent);
        }
    }

    public void signedDataReceive(String signedData, String signature) {
        if (sPurchaseObserver != null) {
            sPurchaseObserver.onSignedDataReceive(signedData, signature);
        }
    }

    public void purchaseResponse(final Context context,
            final Consts.PurchaseState purchaseState, final String productId,
            final String orderId, final long purchaseTime,
            final String developerPayload) {

        // Only the state, ids, time and payload reach the observer.
        if (sPurchaseObserver != null) {
            sPurchaseObserver.onPurchaseStateChange(purchaseState, productId, orderId,
                    purchaseTime, developerPayload);
        }
    }

    public void responseCodeReceived(Context context,
            BillingService.RequestPurchase request, Consts.ResponseCode responseCode) {
        if (sPurchaseObserver != null) {
            sPurchaseObserver.onRequestPurchaseResponse(request, responseCode);
        }
    }

    public void responseCodeReceived(Context context,
            BillingService.RestoreTransactions request, Consts.ResponseCode responseCode) {
        if (sPurchaseObserver != null) {
            sPurchaseObserver.onRestoreTransactionsResponse(request, responseCode);
        }
    }

}
