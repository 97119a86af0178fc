/*
 * Stand-in for the native jgxcore engine's side of GPPurchase: records its native calls.
 */
package engine;

import com.zennobex.android.jgxcore.GPPurchase;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GPPurchase.class)
public class ShadowGPPurchase {

	@Implementation
	protected void nativeOnPurchaseDone(int status, String orderId, String productId, String purchaseData) {
		Engine.call("GPPurchase.nativeOnPurchaseDone", status, orderId, productId, purchaseData);
	}
}
