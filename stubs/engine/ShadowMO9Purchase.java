/*
 * Stand-in for the native jgxcore engine's side of MO9Purchase: records its native calls.
 */
package engine;

import com.zennobex.android.jgxcore.MO9Purchase;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MO9Purchase.class)
public class ShadowMO9Purchase {

	@Implementation
	protected void nativeOnPurchaseDone(int status, String itemId, String orderId, String userData) {
		Engine.call("MO9Purchase.nativeOnPurchaseDone", status, itemId, orderId, userData);
	}
}
