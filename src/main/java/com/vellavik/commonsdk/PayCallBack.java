package com.vellavik.commonsdk;

public interface PayCallBack {
	public void onSuccess(String message);
	public void onFail(String message);
}
