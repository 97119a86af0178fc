/*
 * Stand-in for the MO9 (mokredit) payment plugin (a billing service that is not rebuilt):
 * the pay page started for result. It shows the order and closes unpaid (RESULT_CANCELED,
 * not the paid result code 10).
 */
package com.mokredit.payment;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

public class MktPayment extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MktPluginSetting setting = (MktPluginSetting) getIntent().getSerializableExtra("mokredit_android");
		TextView text = new TextView(this);
		text.setText("MO9: " + setting.mOrder);
		setContentView(text);
		Log.i("MktPayment", text.getText() + " unpaid");
		setResult(RESULT_CANCELED);
		finish();
	}
}
