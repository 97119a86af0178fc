/*
 * Stand-in for the old Facebook Android SDK (com.facebook.android, a sign-in service that is
 * not rebuilt): an error of Facebook's login or dialog screen itself.
 */
package com.facebook.android;

public class DialogError extends Throwable {

	public DialogError(String message) {
		super(message);
	}
}
