package com.zennobex.android.jgxcore;

// Google Play 计费的常量 (ResponseHandler 用到的类型)
public class Consts {
	public enum ResponseCode {
	}

	public enum PurchaseState {
	}
}
