/*
 * Stand-in for PayPal's mobile payment library (MEP, a billing service that is not rebuilt):
 * the checkout page. It shows the payment, tells the delegate it was canceled (unpaid) and closes.
 */
package com.paypal.android.MEP;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

public class PayPalActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PayPalPayment payment = (PayPalPayment) getIntent().getSerializableExtra("payment");
		PayPalResultDelegate delegate = (PayPalResultDelegate) getIntent().getSerializableExtra("delegate");
		TextView text = new TextView(this);
		text.setText("PayPal " + getIntent().getStringExtra("appID") + ": " + payment);
		setContentView(text);
		Log.i("PayPal", text.getText() + " CANCELED");
		delegate.onPaymentCanceled("CANCELED");
		setResult(RESULT_CANCELED);
		finish();
	}
}
