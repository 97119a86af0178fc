/*
 * Stand-in for the native jgxcore engine's side of KZPurchase: records its native calls.
 */
package engine;

import com.zennobex.android.jgxcore.KZPurchase;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(KZPurchase.class)
public class ShadowKZPurchase {

	@Implementation
	protected void nativeOnPurchaseDone(int result, int serverstatus, String orderid, String gameid,
			String areaid, String serverid, String accountid, String roleid, String payprice,
			String paymemo, String cburl, String channel, String userdata) {
		Engine.call("KZPurchase.nativeOnPurchaseDone", result, serverstatus, orderid, gameid, areaid, serverid,
				accountid, roleid, payprice, paymemo, cburl, channel, userdata);
	}
}
