package com.vellavik.commonsdk;

/**
 * 退出回调
 */
public interface KZExitCallback {

	/**
	 * 渠道没有退出界面，调用游戏自己的退出界面
	 */
	public void onNo3rdExiterProvide();

	/**
	 * 渠道的退出界面已确认退出
	 */
	public void onExit();
}
