package com.vellavik.commonsdk;

import android.app.Activity;

/**
 * 退出
 */
public interface KZExiter {

	public void exit(Activity activity, KZExitCallback callback);
}
