package com.vellavik.commonsdk;

import android.app.Activity;

/**
 * 登录管理
 * 
 *
 */
public interface KZUserManager {

	
	/**
	 * 设置登录登出的监听
	 */
	public void setUserListener(Activity activity,KZUserListener listener);
	
	/**
	 * 登录
	 * @param activity
	 * @param LoginChannel
	 * @param loginPermission
	 */
	public void login(Activity activity,String LoginChannel,String []loginPermission);


	/**
	 * 登出
	 * @param extra 额外参数
	 */
	public void logout(Activity activity,String extra, Object content);
	
}
