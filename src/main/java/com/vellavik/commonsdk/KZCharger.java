package com.vellavik.commonsdk;

import android.content.Context;

/**
 * 支付
 */
public interface KZCharger {

	/**
	 * 充值
	 */
	public void charge(Context context, KZChargeParams chargeParams);

	/**
	 * 定额支付
	 */
	public void pay(Context context, KZPayParams payParams);
}
