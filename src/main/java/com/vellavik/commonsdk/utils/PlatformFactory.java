package com.vellavik.commonsdk.utils;

import android.app.Activity;
import android.util.Log;

import com.vellavik.commonsdk.KZConfig;
import com.vellavik.commonsdk.platform.googlePlay.GooglePlayPlatform;

import java.util.Map;

/**
 * 读取 assets/config.xml，创建渠道平台
 */
public class PlatformFactory {

	private static PlatformFactory instance;

	/** config.xml 的配置 */
	public Map<String, String> configInfo;

	private Activity mActivity;

	private GooglePlayPlatform googlePlayPlatform;

	private PlatformFactory(Activity activity) {
		try {
			configInfo = KZUtils.getConfigInfo(activity.getAssets().open("config.xml"));
		} catch (Exception e) {
			Log.e(KZConfig.TAG, "config.xml", e);
		}
	}

	public static PlatformFactory getInstance(Activity activity) {
		synchronized (PlatformFactory.class) {
			if (instance == null) {
				instance = new PlatformFactory(activity);
			}
			if (instance.mActivity != activity) {
				// 新的游戏界面：平台重新创建在这个 Activity 上
				instance.mActivity = activity;
				instance.googlePlayPlatform = null;
			}
		}
		return instance;
	}

	public GooglePlayPlatform getGooglePlayPlatform() {
		if (googlePlayPlatform == null) {
			googlePlayPlatform = new GooglePlayPlatform(mActivity, configInfo != null ? configInfo.get("PayURL") : null);
		}
		return googlePlayPlatform;
	}
}
