package org.cocos2dx.lua;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * Collects device information as a "|"-separated string.
 */
public class DeviceInfo {

	/**
	 * 
	 * @param context
	 * @return device, device id, mac, resolution, os, os version, three unused ids and channel, joined by "|"
	 */
	public static String deviceInfo(Activity context) {

		/** 手机信息 **/
		String registerDevice = getDeviceString();
		/** 设备ID **/
		String deviceId = ThirdSDK.getDeviceId();
		/** Mac Address **/
		String deviceAddress = getMacAddresss(context);
		/** 分辨率 **/
		String resolution = getResolution(context);
		/** 系统名称 **/
		String deviceOS = "Android";
		/** 系统版本号  **/
		String OSVersion = getOSVersion();
		/** 暂时无用 **/
		String OpenUDID = "null";
		/** 暂时无用 **/
		String ADUDID = "null";
		/** 暂时无用 **/
		String APPUDID = "null";
		/** 渠道ID**/
		String CHANNEL = getChannel();

		// Always ten fields in this fixed order. A "|" inside any value shifts every later field
		// for a reader that splits on it. A field that cannot be read appears as the text "null",
		// and a null value also prints as "null" through %s.
		return String.format("%s|%s|%s|%s|%s|%s|%s|%s|%s|%s",
				registerDevice, deviceId, deviceAddress, resolution, deviceOS, OSVersion,
				OpenUDID, ADUDID, APPUDID, CHANNEL);
	}


	/**
	 * 获取手机信息
	 * @return manufacturer and model
	 */
	private static String getDeviceString() {
		// For example, manufacturer "Maker" and model "X1" give "Maker X1".
		return Build.MANUFACTURER + " " + Build.MODEL;
	}

	/**
	 * 获取版本
	 * @return release version
	 */
	private static String getOSVersion() {
		return android.os.Build.VERSION.RELEASE;
	}

	/**
	 * IMEI
	 * @param context
	 * @return IMEI
	 */
	private static String getIMEI(Activity context) {
		String IMEI = "null";

		try {
			TelephonyManager m_telephonyManager = (TelephonyManager)
					context.getSystemService(Context.TELEPHONY_SERVICE);
			IMEI = m_telephonyManager.getDeviceId();
		} catch (Exception e) {
		}

		return IMEI;
	}

	/**
	 * Mac 地址
	 * @param context
	 * @return mac
	 */
	private static String getMacAddresss(Activity context) {
		// Any exception while reading leaves the text "null" as the result.
		String mac = "null";

		try {
			WifiManager m_WifiManager = (WifiManager)
					context.getSystemService(Context.WIFI_SERVICE);
			mac = m_WifiManager.getConnectionInfo().getMacAddress();
		} catch (Exception e) {
		}

		return mac;
	}

	/**
	 * 设备分辨率
	 * @param context
	 * @return r
	 */
	private static String getResolution(Activity context) {
		String r = "null";

		try {
			// Default display size in pixels, so the order follows the current orientation. For
			// example, 1080 wide and 1920 high give "1080x1920px".
			int w = context.getWindow().getWindowManager().getDefaultDisplay().getWidth();
			int h = context.getWindow().getWindowManager().getDefaultDisplay().getHeight();
			r = w + "x" + h + "px";
		} catch (Exception e) {
		}

		return r;
	}

	/**
	 * 渠道id
	 */
	private static String getChannel() {
		return ThirdSDK.getChannelId();
	}
}
