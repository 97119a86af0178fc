package com.zennobex.android.gpv3purchase.util;

/**
 * Google Play的一笔购买: 下单时带上的developerPayload
 */
public class Purchase {
	String mDeveloperPayload = "";

	public String getDeveloperPayload() {
		return mDeveloperPayload;
	}
}
