/*
 * Stand-in for the MyCard payment SDK (billing, not rebuilt): StartPayActivityForResult opens
 * MyCard's pay screen (MyCardPayActivity) for result with request code 9999.
 */
package tw.com.mycard.paymentsdk;

import android.app.Activity;
import android.content.Intent;

public class MyCardSDK {
	public static final int REQUEST_CODE = 9999;
	private Activity mActivity;

	public MyCardSDK(Activity activity) {
		mActivity = activity;
	}

	public void StartPayActivityForResult(boolean sandBoxMode, String authCode) {
		Intent intent = new Intent(mActivity, MyCardPayActivity.class);
		intent.putExtra(MyCardPayActivity.EXTRA_SANDBOX, sandBoxMode);
		intent.putExtra(MyCardPayActivity.EXTRA_AUTHCODE, authCode);
		mActivity.startActivityForResult(intent, REQUEST_CODE);
	}
}
