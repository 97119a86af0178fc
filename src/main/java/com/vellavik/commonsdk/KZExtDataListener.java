package com.vellavik.commonsdk;

import android.app.Activity;

/**
 * 扩展信息（角色信息，JSON）
 */
public interface KZExtDataListener {

	public void setExtData(Activity activity, String ext);
}
