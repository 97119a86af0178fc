/*
 * Stand-in for the native jgxcore engine's side of PayPalPurchase: records its native calls.
 */
package engine;

import com.zennobex.android.jgxcore.PayPalPurchase;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(PayPalPurchase.class)
public class ShadowPayPalPurchase {

	@Implementation
	protected void nativeOnPurchaseDone(int status, String custID, String payKey) {
		Engine.call("PayPalPurchase.nativeOnPurchaseDone", status, custID, payKey);
	}
}
