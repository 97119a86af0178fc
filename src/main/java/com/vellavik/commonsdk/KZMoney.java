package com.vellavik.commonsdk;

import java.math.BigDecimal;

/**
 * 金额
 */
public class KZMoney {

	private BigDecimal yuan;

	public KZMoney(String yuan) {
		this.yuan = new BigDecimal(yuan);
	}

	/** 金额（元） */
	public BigDecimal valueOfRMBYuan() {
		return yuan;
	}
}
