/*
 * Stand-in for MyCard's pay screen (billing, not rebuilt): answers at once with RESULT_OK and
 * Config.PaySDK_Result = {returnCode, payResult, returnMsg}. The trade is unpaid
 * (payResult 0) unless a test's own call setPaid(authCode) paid that AuthCode (payResult 3).
 */
package tw.com.mycard.paymentsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import tw.com.mycard.paymentsdk.baseLib.Config;

public class MyCardPayActivity extends Activity {
	static final String EXTRA_SANDBOX = "sandBoxMode";
	static final String EXTRA_AUTHCODE = "authCode";
	private static final Set<String> paid = new HashSet<String>();

	/** only tests call this: the trade with this AuthCode is paid */
	public static synchronized void setPaid(String authCode) {
		paid.add(authCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String authCode = getIntent().getStringExtra(EXTRA_AUTHCODE);
		boolean isPaid;
		synchronized (MyCardPayActivity.class) {
			isPaid = authCode != null && paid.contains(authCode);
		}
		JSONObject js = new JSONObject();
		try {
			js.put("returnCode", authCode == null ? 0 : 1);
			js.put("payResult", isPaid ? 3 : 0);
			js.put("returnMsg", isPaid ? "paid" : "unpaid");
		} catch (JSONException e) {
		}
		Log.d("MyCard", "pay screen: authCode=" + authCode + " sandbox="
				+ getIntent().getBooleanExtra(EXTRA_SANDBOX, false) + " -> " + js);
		setResult(RESULT_OK, new Intent().putExtra(Config.PaySDK_Result, js.toString()));
		finish();
	}
}
