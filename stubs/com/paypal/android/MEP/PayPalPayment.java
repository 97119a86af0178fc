/*
 * Stand-in for PayPal's mobile payment library (MEP, a billing service that is not rebuilt):
 * one payment as the checkout page shows it.
 */
package com.paypal.android.MEP;

import java.io.Serializable;
import java.math.BigDecimal;

public class PayPalPayment implements Serializable {
	private static final long serialVersionUID = 1L;

	String recipient = "";
	String customID = "";
	BigDecimal subtotal = BigDecimal.ZERO;
	String currency = "";
	String merchantName = "";
	String memo = "";

	public void setRecipient(String recipient) {
		this.recipient = recipient;
	}

	public void setCustomID(String customID) {
		this.customID = customID;
	}

	public void setSubtotal(BigDecimal subtotal) {
		this.subtotal = subtotal;
	}

	public void setCurrencyType(String currency) {
		this.currency = currency;
	}

	public void setMerchantName(String merchantName) {
		this.merchantName = merchantName;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	@Override
	public String toString() {
		return subtotal.toPlainString() + " " + currency + " to " + recipient + " (" + merchantName + ": " + memo + ", " + customID + ")";
	}
}
