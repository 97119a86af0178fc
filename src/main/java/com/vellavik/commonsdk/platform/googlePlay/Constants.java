package com.vellavik.commonsdk.platform.googlePlay;

/**
 * 游戏与 MyCard 的设置（由 config.xml 和支付服务器的回复写入）
 */
public class Constants {

	public static String GameID = "";

	/** MyCard 测试环境 */
	public static boolean SandBoxMode = false;

	public static String FacServiceId = "";

	public static String Key = "";

	public static String ItemCode = "";

	/** 支付服务器下单返回的 MyCard 授权码 */
	public static String AuthCode = "";

	/** 支付服务器地址 */
	public static String RequestURL = "";
}
