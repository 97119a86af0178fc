package com.vellavik.commonsdk;

/**
 * 登录登出监听
 * 
 *
 */
public interface KZUserListener {

	/**
	 * 登录成功
	 * @param user 用户信息
	 * @param extra 额外信息
	 */
	public void onLoginSuccess(KZUser user, Object extra);
	
	/**
	 * 登录失败
	 * @param reason 失败的原因
	 * @param extra 额外信息
	 */
	public void onLoginFailed(String reason,Object extra);



	/**
	 * 注销
	 * @param extra 额外信息
	 */
	public void onLogout(String extra);
	
}
