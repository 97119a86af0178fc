package com.zennobex.android.jgxcore;

// Google Play 计费服务的请求 (ResponseHandler 用到的类型)
public class BillingService {
	public static class RequestPurchase {
	}

	public static class RestoreTransactions {
	}
}
