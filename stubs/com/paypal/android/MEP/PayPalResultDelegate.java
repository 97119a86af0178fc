/*
 * Stand-in for PayPal's mobile payment library (MEP, a billing service that is not rebuilt):
 * the delegate that hears how a checkout ended.
 */
package com.paypal.android.MEP;

public interface PayPalResultDelegate {
	void onPaymentSucceeded(String payKey, String paymentStatus);

	void onPaymentFailed(String paymentStatus, String correlationID, String payKey, String errorID, String errorMessage);

	void onPaymentCanceled(String paymentStatus);
}
