package org.cocos2dx.lua;

import android.util.Log;

import com.vellavik.commonsdk.KZUser;
import com.vellavik.commonsdk.KZUserListener;
import com.vellavik.commonsdk.utils.PlatformFactory;
import com.zennobex.android.kzsdkjava.KZJAVAPlatform;

/**
 * Lua 通过 LuaJavaBridge 调用的静态接口
 */
public class ThirdSDK {

	static AppActivity context = null;

	/** 设备ID **/
	public static String getDeviceId() {
		return KZJAVAPlatform.getInstance().getIMEI();
	}

	/** 渠道ID **/
	public static String getChannelId() {
		return KZJAVAPlatform.getInstance().getChannelCode();
	}

	/**
	 * 登陆, 结果回调给 Lua 的函数
	 * @param params "Google" 或 "Facebook"
	 * @param permissions 以 "," 分隔
	 */
	public static void login(String params, String permissions, int loginFunID, int failFunID, int logoutFunID) {
		Log.d("cocos", "login " + params);
		KZJAVAPlatform.getInstance().login(params, permissions.split(","),
				new ThirdCallBack(context, loginFunID, failFunID, logoutFunID));
	}

	/**
	 * Facebook 分享, 未登陆时先用 Facebook 登陆再分享
	 */
	public static void fbShare(final String title, final String desc, final String url, final String img) {
		if (1 == KZJAVAPlatform.getInstance().isLogin()) {
			Log.d("cocos", "fbShare " + title);
			context.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					PlatformFactory.getInstance(context).getGooglePlayPlatform().share(title, desc, url, img);
				}
			});
			return;
		}
		final ThirdCallBack callBack = new ThirdCallBack(context, 999, 999, 999);
		callBack.title = title;
		callBack.desc = desc;
		callBack.url = url;
		callBack.img = img;
		KZJAVAPlatform.getInstance().login("Facebook", new String[] { "public_profile" }, new KZUserListener() {
			@Override
			public void onLoginSuccess(KZUser user, Object token) {
				callBack.onFBLoginSuccess(user.getToken(), token);
			}

			@Override
			public void onLoginFailed(String error, Object params) {
				callBack.onFBLoginFailed(error, params);
			}

			@Override
			public void onLogout(String params) {
				callBack.onFBLogout(params);
			}
		});
	}
}
