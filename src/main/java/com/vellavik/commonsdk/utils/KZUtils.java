package com.vellavik.commonsdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Process;
import android.util.Log;
import android.util.Xml;

import com.vellavik.commonsdk.KZConfig;
import com.vellavik.commonsdk.KZUser;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class KZUtils {

	/** 是否横屏 */
	public static boolean isLandscape = false;

	/** 登录结果是否回调给 Unity */
	public static boolean UnityCallBack = false;

	private static KZUser loginedUser;

	/**
	 * 读取 AndroidManifest.xml 中 application 的 meta-data
	 */
	public static String getManifestMeta(Context context, String key) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			Bundle meta = info.metaData;
			if (meta != null && meta.get(key) != null) {
				return String.valueOf(meta.get(key));
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(KZConfig.TAG, "getManifestMeta " + key, e);
		}
		return "";
	}

	/** 渠道号 */
	public static String getChannel(Context context) {
		return getManifestMeta(context, "KZGAME_CHANNEL_CODE");
	}

	/** 产品编号 */
	public static String getProductCode(Context context) {
		return getManifestMeta(context, "KZGAME_PRODUCT_CODE");
	}

	/** 渠道标签 */
	public static String getChannelLabel(Context context) {
		return getManifestMeta(context, "KZGAME_CHANNEL_LABEL");
	}

	public static void setLoginedUser(KZUser user) {
		loginedUser = user;
	}

	/**
	 * 解析 assets/config.xml：根节点下每个节点的名字和文本
	 */
	public static Map<String, String> getConfigInfo(InputStream in) throws Exception {
		Map<String, String> map = new HashMap<String, String>();
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, "UTF-8");
			for (int type = parser.next(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
				if (type == XmlPullParser.START_TAG && parser.getDepth() == 2) {
					map.put(parser.getName(), parser.nextText().trim());
				}
			}
		} finally {
			in.close();
		}
		return map;
	}

	/**
	 * 退出游戏：关闭界面并结束进程
	 */
	public static void exitGame(Activity activity) {
		activity.finish();
		Process.killProcess(Process.myPid());
	}
}
