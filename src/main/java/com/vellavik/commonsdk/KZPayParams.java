package com.vellavik.commonsdk;

/**
 * 支付参数
 */
public class KZPayParams {

	private String productId;

	private KZMoney amount;

	private String unitName;

	private String productDesc;

	private String userId;

	private String channel;

	private String callbackUrl;

	/** 透传信息 */
	private String callbackInfo;

	private PayCallBack callBack;

	public KZPayParams(String productId, KZMoney amount, String unitName, String productDesc, String userId,
			String channel, String callbackUrl, String callbackInfo, PayCallBack callBack) {
		this.productId = productId;
		this.amount = amount;
		this.unitName = unitName;
		this.productDesc = productDesc;
		this.userId = userId;
		this.channel = channel;
		this.callbackUrl = callbackUrl;
		this.callbackInfo = callbackInfo;
		this.callBack = callBack;
	}

	public String getProductId() {
		return productId;
	}

	public KZMoney getAmount() {
		return amount;
	}

	public String getUnitName() {
		return unitName;
	}

	public String getProductDesc() {
		return productDesc;
	}

	public String getUserId() {
		return userId;
	}

	public String getChannel() {
		return channel;
	}

	public String getCallbackUrl() {
		return callbackUrl;
	}

	public String getCallbackInfo() {
		return callbackInfo;
	}

	public PayCallBack getCallBack() {
		return callBack;
	}
}
