/*
 * Stand-in for the MO9 (mokredit) payment plugin (a billing service that is not rebuilt):
 * the order the game's pay server signed, handed to MktPayment.
 */
package com.mokredit.payment;

import java.io.Serializable;

public class MktPluginSetting implements Serializable {
	private static final long serialVersionUID = 1L;

	final String mOrder;

	public MktPluginSetting(String order) {
		mOrder = order;
	}
}
