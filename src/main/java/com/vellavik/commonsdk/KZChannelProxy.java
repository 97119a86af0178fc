package com.vellavik.commonsdk;

import android.app.Activity;
import android.content.Intent;

import com.vellavik.commonsdk.platform.KZActivityStubImpl;
import com.vellavik.commonsdk.platform.KZChargerImpl;
import com.vellavik.commonsdk.platform.KZExiterImpl;
import com.vellavik.commonsdk.platform.KZExtDataListenerImpl;
import com.vellavik.commonsdk.platform.KZUserManagerImpl;
import com.vellavik.commonsdk.platform.googlePlay.GooglePlayPlatform;

/**
 * 渠道SDK统一入口：生命周期、登录登出、支付、退出、扩展信息
 */
public class KZChannelProxy {

	private static KZChannelProxy instance;

	private KZActivityStubImpl stub = KZActivityStubImpl.getInstance();

	private KZUserManagerImpl userManager = KZUserManagerImpl.getInstance(stub);

	private KZCharger charger = new KZChargerImpl();

	private KZExiter exiter = new KZExiterImpl();

	private KZExtDataListener extDataListener = new KZExtDataListenerImpl();

	public static KZChannelProxy getInstance() {
		if (instance == null) {
			synchronized (KZChannelProxy.class) {
				if (instance == null) {
					instance = new KZChannelProxy();
				}
			}
		}
		return instance;
	}

	public void onCreate(Activity activity) {
		stub.onCreate(activity);
	}

	public void applicationInit(Activity activity) {
		stub.applicationInit(activity);
	}

	public void onStart(Activity activity) {
		stub.onStart(activity);
	}

	public void onResume(Activity activity) {
		stub.onResume(activity);
	}

	public void onPause(Activity activity) {
		stub.onPause(activity);
	}

	public void onStop(Activity activity) {
		stub.onStop(activity);
	}

	public void onRestart(Activity activity) {
		stub.onRestart(activity);
	}

	public void onDestroy(Activity activity) {
		stub.onDestroy(activity);
	}

	public void onNewIntent(Intent intent) {
		stub.onNewIntent(intent);
	}

	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		stub.onActivityResult(activity, requestCode, resultCode, data);
	}

	public void setUserListener(Activity activity, KZUserListener listener) {
		userManager.setUserListener(activity, listener);
	}

	public void login(Activity activity, String loginChannel, String[] loginPermission) {
		userManager.login(activity, loginChannel, loginPermission);
	}

	public void logout(Activity activity, String extra) {
		userManager.logout(activity, extra, null);
	}

	/**
	 * 支付
	 * @param price 金额（元）
	 * @param name 商品名称
	 * @param count 数量
	 * @param userdata 透传信息
	 */
	public void pay(Activity activity, String price, String name, String count, String userdata, String cburl,
			String productId, String productDesc, String uid, String channel, PayCallBack callback) {
		charger.pay(activity, new KZPayParams(productId, new KZMoney(price), name, productDesc, uid, channel, cburl,
				userdata, callback));
	}

	public void exit(Activity activity, KZExitCallback callback) {
		exiter.exit(activity, callback);
	}

	public void setExtData(Activity activity, String ext) {
		extDataListener.setExtData(activity, ext);
	}

	/** 登录 session token */
	public String getToken() {
		return GooglePlayPlatform.instance != null ? GooglePlayPlatform.instance.getToken() : "";
	}
}
