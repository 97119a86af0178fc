/*
 * Singleton wrapper that passes the game's login, role-info, payment and exit calls to
 * KZChannelProxy and relays the channel's answers back through listeners the caller supplies. init
 * must run first: it stores the Activity that every later proxy call uses and registers the inner
 * login listener. mIsLogined is set by that listener and by logout, and login checks it. Caller
 * listeners and pay callbacks are kept in fields, so each new call replaces the receiver of any
 * result still pending.
 */
package com.zennobex.android.kzsdkjava;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.vellavik.commonsdk.KZChannelProxy;
import com.vellavik.commonsdk.KZExitCallback;
import com.vellavik.commonsdk.KZUser;
import com.vellavik.commonsdk.KZUserListener;
import com.vellavik.commonsdk.PayCallBack;
import com.vellavik.commonsdk.utils.KZUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class KZJAVAPlatform {

	public static String TAG = "KZJAVAPlatform";
	private static KZJAVAPlatform instance = null;
	Activity mActivity = null;
	boolean mIsLogined = false;
	private String loginParams = "";
	private KZUserListener userListener;
	private KZExitCallback exiCallback;
	private PayCallBack PaycallBack;

	/**
	 * Built on first call. Every later caller shares this one object and its login state.
	 */
	public static KZJAVAPlatform getInstance() {
		if (instance == null) {
			instance = new KZJAVAPlatform();
		}
		return instance;
	}

	/**
	 * Resets the login flag and reattaches the channel listener, so calling init again starts from
	 * logged-out.
	 */
	public void init(Activity a) {
		mActivity = a;
		mIsLogined = false;

		Log.d(TAG, "===init");
		KZChannelProxy.getInstance().onCreate(mActivity);
		KZChannelProxy.getInstance().applicationInit(mActivity);

		setUserListener();
	}

	public void setUserListener() {
		Log.d(TAG, "===setUserListenermActivity=" + mActivity);
		// Every event is ignored when paramObject is null. Otherwise the flag is updated and the
		// event goes to the listener from the latest login call, which has no null check, so login
		// must have run first.
		KZChannelProxy.getInstance().setUserListener(mActivity, new KZUserListener() {

			public void onLogout(String paramObject) {
				Log.d(TAG, "===onLogout");
				if (paramObject != null) {
					mIsLogined = false;
					userListener.onLogout(paramObject);
				}

			}

			public void onLoginSuccess(KZUser user, Object paramObject) {
				Log.d(TAG, "===onLoginSuccess");
				if (paramObject != null) {
					mIsLogined = true;
					// Passes the proxy's current token, not the paramObject the channel sent.
					userListener.onLoginSuccess(user, KZChannelProxy.getInstance().getToken());
				}

			}

			public void onLoginFailed(String paramString, Object paramObject) {
				Log.d(TAG, "===onLoginFailed");
				if (paramObject != null) {
					mIsLogined = false;
					// Sends a fixed message and the stored login params instead of the channel's
					// paramString.
					userListener.onLoginFailed("--loginFailed0", loginParams);
				}
			}
		});
		Log.d(TAG, "===setUserListener/End");
	}

	public void login(String params, String[] permissions, KZUserListener userListener) {
		this.loginParams = params;
		this.userListener = userListener;

		Log.d(TAG, "======login///java" + "///param===" + params + ";permissions=" + permissions.toString());
		Log.d(TAG, "mIsLogined===" + mIsLogined);
		// When already logged in, no channel login starts, but params and listener are still
		// replaced.
		if (mIsLogined == false) {
			KZChannelProxy.getInstance().login(mActivity, params, permissions);
		}
	}

	public String getToken() {
		Log.d(TAG, "======getToken///java");
		return KZChannelProxy.getInstance().getToken();
	}

	public String getChannelCode() {
		Log.d(TAG, "======getChannelCode///java");
		return KZUtils.getManifestMeta(mActivity, "KZGAME_CHANNEL_CODE");
	}

	public void logout() {
		Log.d(TAG, "======logout///java");
		mIsLogined = false;

		KZChannelProxy.getInstance().logout(mActivity, "登出");
	}

	public int isLogin() {
		Log.d(TAG, "======isLogin///java");
		// Returns an int: 1 when logged in, 0 otherwise.
		return mIsLogined == true ? 1 : 0;
	}

	public void setInfo(String _id, String roleId, String roleName,
					   String roleLevel, String serverId, String serverName, String balance,
					   String vip, String parytName, String roleCTime) {
		Log.d(TAG, "======setInfo///java" + "_id=" + _id + ";roleId=" + roleId
				+ ";roleName=" + roleName + ";roleLevel=" + roleLevel
				+ ";serverId=" + serverId + ";serverName=" + serverName
				+ ";balance=" + balance + ";vip=" + vip + ";parytName="
				+ parytName + ";roleCTime=" + roleCTime);

		// Keys are renamed for the channel: serverId goes under zoneId, serverName under zoneName,
		// parytName under partyName. JSONObject turns the map into one JSON string.
		Map<String, String> datas = new HashMap<String,String>();
		datas.put("_id",_id);

		datas.put("roleId",roleId);
		datas.put("roleName",roleName);
		datas.put("roleLevel",roleLevel);
		datas.put("zoneId",serverId);
		datas.put("zoneName",serverName);
		datas.put("balance",balance);
		datas.put("vip",vip);
		datas.put("partyName",parytName);
		datas.put("roleCTime",roleCTime);

		JSONObject obj = new JSONObject(datas);
		KZChannelProxy.getInstance().setExtData(mActivity,obj.toString());
	}

	public void payPurchase(String productid, String name, String productDesc,
							String count, String price, String uid, String cburl,
							String userdata, PayCallBack callBack) {
		// The wrapper below reads this field when the result arrives. A second payPurchase before
		// then sends the first payment's result to the newer callback.
		this.PaycallBack = callBack;
		Log.d(TAG, "======payPurchase///java" + "productid=" + productid
				+ "name=" + name + "productDesc=" + productDesc + "count="
				+ count + "price=" + price + "uid=" + uid + "cburl=" + cburl
				+ "userdata=" + userdata);
		// The proxy takes the arguments in a different order from this method, plus the channel
		// code read from manifest meta-data.
		KZChannelProxy.getInstance().pay(mActivity, price, name, count,
				userdata, cburl, productid, productDesc, uid,
				KZUtils.getManifestMeta(mActivity, "KZGAME_CHANNEL_CODE"),
				new PayCallBack() {

					@Override
					public void onSuccess(String paramString) {
						Log.d(TAG, "===onSuccess");
						if (paramString != null) {
							PaycallBack.onSuccess(paramString);
						}
					}

					@Override
					public void onFail(String paramString) {
						Log.d(TAG, "===onFail");
						if (paramString != null) {
							PaycallBack.onFail(paramString);
						}
					}
				});
	}

	public void exit(KZExitCallback callback) {
		// Like pay, the relay reads the field when the channel answers, so the latest exit call's
		// callback receives it.
		exiCallback = callback;
		Log.d(TAG, "======exit///java");
		KZChannelProxy.getInstance().exit(mActivity, new KZExitCallback() {
			@Override
			public void onNo3rdExiterProvide() {
				Log.d(TAG, "调用游戏的退出界面");
				exiCallback.onNo3rdExiterProvide();
			}

			@Override
			public void onExit() {
				Log.d(TAG, "调用渠道的退出");
				exiCallback.onExit();
			}
		});
	}

	public String getIMEI() {
		TelephonyManager telephonyManager = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);
		String imei = telephonyManager.getDeviceId();
		Log.d("KZActivity", "IMEI:" + imei);
		return imei;
	}

	public String getMacAddress() {
		// Returned only when no WifiManager is available.
		String macAddress = "";
		WifiManager wifi = (WifiManager) mActivity.getSystemService(Context.WIFI_SERVICE);
		if (wifi != null)
		{
			WifiInfo info = wifi.getConnectionInfo();
			Log.d("KZActivity", "MacAddress:" + info.getMacAddress());
			return info.getMacAddress();
		}
		return macAddress;
	}
}
