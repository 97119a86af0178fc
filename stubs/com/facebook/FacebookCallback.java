/* Stand-in for Facebook's result callback. */
package com.facebook;

public interface FacebookCallback<RESULT> {
	public void onSuccess(RESULT result);

	public void onCancel();

	public void onError(FacebookException error);
}
