/*
 * Connects a game to Google Sign-In, Facebook login, sharing and analytics, and a MyCard payment
 * flow backed by an HTTP billing server. The constructor reads config.xml into configInfo and
 * collects device details. initSDK then sets up Google and Facebook, reloads saved orders from a
 * file, copies MyCard settings into Constants and turns on result delivery. Login outcomes go
 * through loginCallBack to the KZUserListener, and to Unity when enabled. A payment runs
 * payPurchase, doRequestOrderId, mRequestOrderListener and the MyCard activity, then
 * onActivityResult and payFinish, which polls order status through requestOrderInfo and
 * mGetOrdersStatusListener. Outcomes are queued in mNotifyList, and notifyResult hands them to the
 * PayCallBack.
 */
package com.vellavik.commonsdk.platform.googlePlay;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.vellavik.commonsdk.KZConfig;
import com.vellavik.commonsdk.KZUser;
import com.vellavik.commonsdk.KZUserListener;
import com.vellavik.commonsdk.PayCallBack;
import com.vellavik.commonsdk.Var;
import com.vellavik.commonsdk.utils.KZUtils;
import com.zennobex.android.gpv3purchase.util.Purchase;
import com.zennobex.android.jgxcore.JSONHttpRequest;
import com.zennobex.android.jgxcore.JSONHttpRequestListener;
import com.zennobex.android.jgxcore.JSONHttpRequestStub;
import com.unity3d.player.UnityPlayer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Currency;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.com.mycard.paymentsdk.MyCardSDK;
import tw.com.mycard.paymentsdk.baseLib.Config;

public class GooglePlayPlatform implements GoogleApiClient.OnConnectionFailedListener {

	/**
	 * Points to the most recently constructed platform; each constructor call overwrites it.
	 */
	public static GooglePlayPlatform instance = null;

	/**
	 * Default billing endpoint. The constructor replaces it when given a non-empty url and copies
	 * it into Constants.RequestURL, which is the address the order and status requests actually
	 * post to.
	 */
	public static String PayURL = "http://billing.example/pay/googleplay";// 支付server
	public static int RC_REQUEST = 900913;
	private String TAG = KZConfig.TAG;
	/**
	 * File under the app's files directory where load and save keep mOrderList between runs.
	 */
	private final String mHistoryFileName = "googlePlayhistory.dat";
	private ProgressDialog mProgressDialog = null;
	private String mIMEI = "";
	private String mPackageName = "";
	private String mGVersion = "";
	private Activity mActivity = null;
	private String AppName = "";
	private JSONHttpRequest mJSONHttpRequest = null;
	/**
	 * Milliseconds between order-status polls. setIntervalAndCount sets it from a count of
	 * seconds, so "30" gives 30000.
	 */
	private int mRequestInterval = 20000;
	private int mTryRequestCount = 10;
	/**
	 * Gates notifyResult. While false, results stay queued in mNotifyList instead of reaching the
	 * callback.
	 */
	private boolean mStarted = false;
	public Map<String, String> configInfo = null;
	private JSONHttpRequestStub mRequestOrder = null;
	private Hashtable<String, Purchase> mPurchaseList = new Hashtable<String, Purchase>();
	/**
	 * Results waiting to be delivered to callBack. Every access synchronizes on the list itself,
	 * and notifyResult drains and clears it.
	 */
	private Vector<PayInfo> mNotifyList = new Vector<PayInfo>();
	private List<Purchase> mActionListConsumeAsync = new ArrayList<Purchase>();
	private boolean mHelperAsyncInProgress = false;
	/**
	 * Orders the server has issued, keyed by payId. save and load persist it, and requestOrderInfo
	 * scans it to decide which orders to poll.
	 */
	private Hashtable<String, PayInfo> mOrderList = new Hashtable<String, PayInfo>();
	/**
	 * The payment in progress. payPurchase creates it and payFinish clears it; the order-request
	 * listeners read its userdata when reporting failures.
	 */
	private PayInfo mCurPayInfo = null;
	private Hashtable<String, String> mSkus = new Hashtable<String, String>();
	boolean mIsRequestDetailsDone = false;

	private KZUserListener userListener;
	private Info roleInfo = null;

	String[] mRequestDetailsInfos;
	int mRequestDetailsResult;
	/**
	 * Message codes handled by mHandler: kPay builds and sends an order request, and
	 * REQUESTORDERINFO runs a status poll.
	 */
	private final int kPay = 1;
	private final int kDetails = 2;
	private final int REQUESTORDERINFO = 5;

	private boolean mIsLogined = false;
	private boolean mIsLogout = false;
	/**
	 * -1 until a result arrives; then 1 for success, 0 for failure, or 2 after a confirmed Google
	 * sign-out.
	 */
	private int loginStatus = -1;
	private String Session = "", UserId = "";
	private String serverClientId = "";
	private boolean mNeedNotifyLoginStatus = false;
	private String loginParams, paramString = "";
	private PayCallBack callBack;
	private Timer mRequestScheduleTimer = null;
	/**
	 * Order ids with a status request in flight, so requestOrderInfo never asks about the same
	 * order twice at once. The status listener removes them however that request ends.
	 */
	private Hashtable<String, PayInfo> mRequestStatusList = new Hashtable<String, PayInfo>();
	/**
	 * Selects which provider logout and onActivityResult deal with; login sets it from its params.
	 */
	private boolean mbFacebookLogin = false;
	private String SDKListening;
	private String invitableFriends = null;
	AppEventsLogger logger = null;

	private GoogleApiClient mGoogleApiClient;
	private FragmentActivity fmActivity;
	private static final int RC_GET_TOKEN = 9002;

	/**
	 * Only logs share outcomes. initFacebook registers it on shareDialog with callbackManager.
	 */
	private FacebookCallback<Sharer.Result> shareCallback = new FacebookCallback<Sharer.Result>() {
		@Override
		public void onCancel() {
			Log.d(TAG, "===取消分享///shareCallback.Canceled");
		}

		@Override
		public void onError(FacebookException error) {
			Log.d(TAG, "===分享异常///" + String.format("shareCallback.Error: %s", error.toString()));
		}

		@Override
		public void onSuccess(Sharer.Result result) {
			Log.d(TAG, "===分享成功///result.getPostId():" + result.getPostId());
		}
	};

	/**
	 * The activity must be a FragmentActivity, because the cast below throws ClassCastException
	 * otherwise and Google sign-in relies on it.
	 */
	public GooglePlayPlatform(Activity activity, String url) {
		Log.d(KZConfig.TAG, "===GooglePlayPlatform");
		instance = this;
		mActivity = activity;
		fmActivity = (FragmentActivity) activity;
		// If config.xml can't be read, configInfo stays null. GameID, the server client id and the
		// MyCard settings are then left unset, and validateServerClientID warns.
		try {
			configInfo = KZUtils.getConfigInfo(mActivity.getResources().getAssets().open("config.xml"));
		} catch (IOException e1) {
			e1.printStackTrace();
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		Log.d(TAG, "url===" + url);
		if (null != url && !"".equals(url)) {
			PayURL = url;
			Log.d(TAG, "PayURL===" + PayURL);
		}
		Constants.RequestURL = PayURL;
		// Must run before initSDK, because getSHA1 inside initFacebook looks up the package by
		// mPackageName.
		initMessage();
		if (mActivity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			Log.d(TAG, "===当前屏幕为横屏");
		} else {
			Log.d(TAG, "===当前屏幕为竖屏");
		}
		if (configInfo != null) {
			Constants.GameID = configInfo.get("GameID");
			Log.d(KZConfig.TAG, "GameID===" + Constants.GameID);
		}
		initSDK();
		mJSONHttpRequest = new JSONHttpRequest(mActivity, 2);
	}

	/**
	 * 设置间隔时间段轮询
	 * 
	 * @param interval
	 * @param count
	 */
	public void setIntervalAndCount(String interval, String count) {
		// Integer.parseInt throws NumberFormatException on non-numeric input. A bad interval
		// leaves both fields unchanged, while a bad count comes after the interval has already
		// been updated.
		mRequestInterval = Integer.parseInt(interval) * 1000;
		mTryRequestCount = Integer.parseInt(count);
		Log.v(KZConfig.TAG, "setIntervalAndCount()");
	}

	/**
	 * 设置监听器
	 */
	public void SetSDKListening(final String value) {
		SDKListening = value;
	}

	public void setKZUserListener(KZUserListener listener) {
		userListener = listener;
	}

	/**
	 * Collects the device identifier, package name, version name and app label that
	 * doRequestOrderId sends with each order.
	 */
	private void initMessage() {
		TelephonyManager tel = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);
		if (tel != null) {
			// Uses the telephony device id first. If that call throws, or the id comes back empty,
			// the Wi-Fi MAC address is used instead.
			try {
				mIMEI = tel.getDeviceId();
			} catch (Exception e) {
				WifiManager wm = (WifiManager) mActivity.getSystemService(Context.WIFI_SERVICE);
				if (wm != null) {
					mIMEI = wm.getConnectionInfo().getMacAddress();
				}
			}
		}
		if (TextUtils.isEmpty(mIMEI)) {
			WifiManager wm = (WifiManager) mActivity.getSystemService(Context.WIFI_SERVICE);
			if (wm != null) {
				mIMEI = wm.getConnectionInfo().getMacAddress();
			}
		}
		Log.d(TAG, "mIMEI===" + mIMEI);
		mPackageName = mActivity.getPackageName();
		try {
			mGVersion = mActivity.getPackageManager().getPackageInfo(mPackageName, 0).versionName;
		} catch (Exception e) {
			// A failed version lookup is reported to the server as gversion "0".
			mGVersion = "0";
		}
		ApplicationInfo appInfo = mActivity.getApplicationInfo();
		AppName = (String) mActivity.getPackageManager().getApplicationLabel(appInfo);
	}

	/**
	 * Order matters: Google and Facebook are set up first, load restores saved orders before any
	 * polling can run, and startPurchase last enables delivery of queued results.
	 */
	private void initSDK() {
		initGoogleLogin();
		initFacebook();
		load();
		initMyCard();
		startPurchase();
	}

	public void initGoogleLogin() {
		Log.d(TAG, "===initGoogleLogin");
		if (configInfo != null) {
			serverClientId = configInfo.get("SERVER_CLIENT_ID");
			Log.d(KZConfig.TAG, "serverClientId===" + serverClientId);
		}
		validateServerClientID();
		// Asks for an ID token issued for serverClientId plus the email. enableAutoManage ties the
		// client's connection to fmActivity's lifecycle and sends connection failures to
		// onConnectionFailed.
		GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
				.requestIdToken(serverClientId).requestEmail().build();

		mGoogleApiClient = new GoogleApiClient.Builder(fmActivity).enableAutoManage(fmActivity, this)
				.addApi(Auth.GOOGLE_SIGN_IN_API, gso).build();

		Log.d(TAG, "Google init server_cilent_id==" + serverClientId);
		Log.d(TAG, "Google init finish!!");
	}

	private void initFacebook() {
		getSHA1();
		FacebookSdk.sdkInitialize(mActivity.getApplicationContext());
		// callbackManager must exist before onActivityResult forwards Facebook results to it. A
		// successful login stores Session as a JSON string of type facebook with the access token.
		callbackManager = CallbackManager.Factory.create();
		LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {

			@Override
			public void onSuccess(LoginResult loginResult) {
				Log.d(TAG, "===LoginManager.onSuccess");
				mIsLogined = true;
				AccessToken accessToken = AccessToken.getCurrentAccessToken();
				Session = "{\"type\":\"facebook\",\"token\":\"" + accessToken.getToken() + "\"}";
				UserId = accessToken.getUserId();
				Log.d(TAG, "facebook///Session set");
				loginCallBack(1);
			}

			@Override
			public void onCancel() {
				Log.d(TAG, "===LoginManager.onCancel");
				mIsLogined = false;
				loginCallBack(0);
			}

			@Override
			public void onError(FacebookException exception) {
				Log.d(TAG, "===LoginManager.onError", exception);
				mIsLogined = false;
				loginCallBack(0);
			}
		});
		shareDialog = new ShareDialog(mActivity);
		shareDialog.registerCallback(callbackManager, shareCallback);
		logger = AppEventsLogger.newLogger(mActivity);
	}

	public void initMyCard() {
		Log.d(TAG, "===initMyCard");
		if (configInfo != null) {
			// parseBoolean yields false for null or any text other than "true" in any case, so a
			// missing entry means production mode.
			Constants.SandBoxMode = Boolean.parseBoolean(configInfo.get("SandBoxMode"));
			Log.d(KZConfig.TAG, "SandBoxMode===" + Constants.SandBoxMode);
			Constants.FacServiceId = configInfo.get("FacServiceId");
			Constants.Key = configInfo.get("Key");
			Constants.ItemCode = configInfo.get("ItemCode");
			// Defaulted to empty because doRequestOrderId calls isEmpty on it.
			if (null == Constants.ItemCode) {
				Constants.ItemCode = "";
			}
			Log.d(TAG, "FacServiceId===" + Constants.FacServiceId + ";ItemCode=" + Constants.ItemCode);
		}
	}

	/**
	 * params must not be null. Exactly "Google" selects Google sign-in, and any other value
	 * selects Facebook. When already logged in, success is reported at once without contacting
	 * either provider.
	 */
	public void login(String params, String[] permissions) {
		Log.d(KZConfig.TAG, "===login;params=" + params + ";permissions=" + permissions);
		loginParams = params;
		if (mIsLogined) {
			loginCallBack(1);
		} else {
			if (params.equals("Google")) {
				mbFacebookLogin = false;
				getIdToken();
			} else {
				mbFacebookLogin = true;
				// An existing Facebook access token is reused without showing a login dialog.
				AccessToken accessToken = AccessToken.getCurrentAccessToken();
				Log.v(TAG, "accessToken1===");
				if (accessToken == null) {
					Log.v(TAG, "accessToken2===");
					FacebookLogin(permissions);
				} else {
					Log.v(TAG, "accessToken3===");
					mIsLogined = true;
					Session = "{\"type\":\"facebook\",\"token\":\"" + accessToken.getToken() + "\"}";
					UserId = accessToken.getUserId();
					Log.d(TAG, "facebook///Session set");
					loginCallBack(1);
				}
			}
		}
	}

	/**
	 * The sign-in intent is started on the UI thread. Its result comes back through
	 * onActivityResult with RC_GET_TOKEN, so the host activity must forward its results there.
	 */
	private void getIdToken() {
		Log.d(TAG, "===getIdToken!!");
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
				fmActivity.startActivityForResult(signInIntent, RC_GET_TOKEN);
			}
		});

	}

	private void FacebookLogin(final String[] permissions) {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Log.d(TAG, "login permissions===" + permissions);
				LoginManager.getInstance().logInWithReadPermissions(mActivity, Arrays.asList(permissions));
			}
		});
	}

	/**
	 * Called from onActivityResult after Google sign-in. Session becomes the JSON built by
	 * getJsonStr, for example {"type":"googlenew","uid":…,"token":…,"sign":GameID}.
	 */
	public void loginSuccess(String uid, String idToken) {
		Log.d(TAG, "loginSuccess");
		mIsLogined = true;
		mNeedNotifyLoginStatus = true;
		loginStatus = 1;
		Log.d(TAG, "setSession==uid=" + uid);
		UserId = uid;
		Session = getJsonStr("googlenew", uid, idToken);
		Log.d(TAG, "setSession finish");
		loginCallBack(loginStatus);
	}

	public void loginFaild() {
		Log.d(TAG, "loginFaild");
		mIsLogined = false;
		loginStatus = 0;
		mNeedNotifyLoginStatus = true;
		loginCallBack(loginStatus);
	}

	/**
	 * org.json drops a key whose value is null, so if Constants.GameID is null the result simply
	 * lacks "sign".
	 */
	private String getJsonStr(String type, String uid, String idToken) {
		JSONObject jo = new JSONObject();
		try {
			jo.put("type", type);
			jo.put("uid", uid);
			jo.put("token", idToken);
			jo.put("sign", Constants.GameID);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jo.toString();
	}

	/**
	 * Codes 1 and 2 both build a KZUser from the channel, the Session token and the product code,
	 * and publish it to Var.user and KZUtils before notifying the listener. Code 0 reports failure
	 * with a message such as SDKListening + "--loginFailed0". Any other code reaches only Unity.
	 * userListener must be set before any login finishes.
	 */
	public void loginCallBack(int result) {
		if (KZUtils.UnityCallBack) {
			UnityPlayer.UnitySendMessage(SDKListening, "onLoginFinisch", result + "");
		}
		if (result == 1) {
			Log.d(TAG, "Channel===" + KZUtils.getChannel(mActivity) + ";ProductCode="
					+ KZUtils.getProductCode(mActivity) + ";UserId=" + getUserId() + ";ChannelLabel="
					+ KZUtils.getChannelLabel(mActivity) + ";loginParams=" + loginParams);
			KZUser user = new KZUser(KZUtils.getChannel(mActivity), getToken(), KZUtils.getProductCode(mActivity));
			user.setChannelUserId(this.getUserId());
			user.setChannelLabel(KZUtils.getChannelLabel(mActivity));
			Var.user = user;
			KZUtils.setLoginedUser(user);
			userListener.onLoginSuccess(user, loginParams);
		} else if (result == 0) {
			userListener.onLoginFailed(SDKListening + "--loginFailed" + result, loginParams);
		} else if (result == 2) {
			KZUser user = new KZUser(KZUtils.getChannel(mActivity), getToken(), KZUtils.getProductCode(mActivity));
			user.setChannelUserId(this.getUserId());
			user.setChannelLabel(KZUtils.getChannelLabel(mActivity));
			Var.user = user;
			KZUtils.setLoginedUser(user);
			userListener.onLoginSuccess(user, loginParams);
		}
	}

	/**
	 * The local session is cleared at once. For Google, the sign-out callback runs later and
	 * records status 2 only if it finds mIsLogout false; on success it then resets the flag.
	 * mIsLogout is set true at the end, after the request is issued.
	 */
	public void logout() {
		Log.d(TAG, "===logout!!");
		mIsLogined = false;
		Session = null;
		UserId = "";
		if (!mbFacebookLogin) {
			Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(new ResultCallback<Status>() {
				@Override
				public void onResult(Status status) {
					Log.d(TAG, "signOut:onResult:" + status);
					if (status.getStatus().isSuccess()) {
						Log.d(TAG, "退出成功！！" + status.getStatus().isSuccess());
						if (!mIsLogout) {
							loginStatus = 2;
							mIsLogined = false;
							mNeedNotifyLoginStatus = true;
						}
						mIsLogout = false;
					}
				}
			});
		} else {
			LoginManager.getInstance().logOut();
		}
		mIsLogout = true;
	}

	public boolean isLogined() {
		return mIsLogined;
	}

	/**
	 * Returns "" after logout or revokeAccess have set Session to null.
	 */
	public String getToken() {
		Log.d(KZConfig.TAG, "===getToken");
		String s = "";
		if (null != Session) {
			Log.d(TAG, "getToken=== not null");
			s = Session;
		} else {
			Log.e(TAG, "getToken=== null");
		}
		return s;
	}

	public String getUserId() {
		// Returns "" instead of null, so callers can concatenate or compare the result directly.
		return null != UserId ? UserId : "";
	}

	/**
	 * Acts on Google only. Unlike logout, it leaves UserId as it was.
	 */
	public void revokeAccess() {
		Log.d(TAG, "revokeAccess!!");
		mIsLogined = false;
		Session = null;
		Auth.GoogleSignInApi.revokeAccess(mGoogleApiClient).setResultCallback(new ResultCallback<Status>() {
			@Override
			public void onResult(Status status) {
				Log.d(TAG, "revokeAccess:onResult:" + status);
			}
		});
		mIsLogout = true;
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		Log.d(TAG, "onConnectionFailed:" + connectionResult);
	}

	/**
	 * Only warns through the log and a long toast; initialization continues with the id as given.
	 */
	private void validateServerClientID() {
		String suffix = ".apps.googleusercontent.com";
		if (!serverClientId.trim().endsWith(suffix)) {
			String message = "Invalid server client ID in strings.xml, must end with " + suffix;
			Log.w(TAG, message);
			Toast.makeText(mActivity, message, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Keeps the latest role details, reusing one Info object. doRequestOrderId reads only
	 * ServerId, which it sends when non-empty; _id and roleCTime are only logged.
	 */
	public void setInfo(String _id, String roleId, String roleName, String roleLevel, String serverId,
			String serverName, String balance, String vip, String parytName, String roleCTime) {
		Log.d(TAG, "======setInfo///java_id=" + _id + ";roleId=" + roleId + ";roleName=" + roleName + ";roleLevel="
				+ roleLevel + ";serverId=" + serverId + ";serverName=" + serverName + ";balance=" + balance + ";vip="
				+ vip + ";parytName=" + parytName + ";roleCTime=" + roleCTime);
		if (roleInfo == null) {
			roleInfo = new Info();
		}
		roleInfo.ServerId = serverId;
		roleInfo.ServerName = serverName;
		roleInfo.RoleId = roleId;
		roleInfo.RoleName = roleName;
		roleInfo.RoleLevel = roleLevel;
		roleInfo.Balance = balance;
		roleInfo.PartyName = parytName;
		roleInfo.VipLevel = vip;
	}

	class Info {
		public String ServerId = "";
		public String ServerName = "";
		public String RoleId = "";
		public String RoleName = "";
		public String RoleLevel = "";
		public String Balance = "";
		public String PartyName = "";
		public String VipLevel = "";

		@Override
		public String toString() {
			return "Info [ServerId=" + ServerId + ", ServerName=" + ServerName + ", RoleId=" + RoleId + ", RoleName="
					+ RoleName + ", RoleLevel=" + RoleLevel + ", Balance=" + Balance + ", PartyName=" + PartyName
					+ ", VipLevel=" + VipLevel + "]";
		}
	}

	public void startPurchase() {
		Log.d(KZConfig.TAG, "===startPurchase");
		mStarted = true;
	}

	public void stopPurchase() {
		Log.d(KZConfig.TAG, "===stopPurchase");
		mStarted = false;
	}

	/**
	 * Drops the purchase stored under this order id; an unknown id changes nothing.
	 */
	public void finishPurchase(String orderid) {
		Log.d(KZConfig.TAG, "doFinishPurchase orderid:" + orderid);
		Purchase purchase = mPurchaseList.get(orderid);
		if (purchase != null) {
			synchronized (mPurchaseList) {
				mPurchaseList.remove(orderid);
			}
		}
	}

	/**
	 * userdata is read as "currency:paymentType". For example, "TWD:card" gives CurrencyCode "TWD"
	 * and paymentType "card". With no colon, index 1 throws inside the try, so CurrencyCode holds
	 * the whole string and paymentType stays "". The request itself is built later on mHandler's
	 * thread.
	 */
	public void payPurchase(String productid, String price, String name, String desc, String uid, String channel,
			String cburl, String userdata, PayCallBack callBack) {
		this.callBack = callBack;
		Log.v(KZConfig.TAG, "payPurchase");
		mCurPayInfo = new PayInfo();
		mCurPayInfo.mProductId = productid;
		mCurPayInfo.mName = name;
		mCurPayInfo.mPrice = price;
		mCurPayInfo.mCBURL = cburl;
		mCurPayInfo.mDesc = desc;
		mCurPayInfo.mUID = uid;
		mCurPayInfo.mChannelID = channel;
		mCurPayInfo.mUserData = userdata;
		try {
			mCurPayInfo.CurrencyCode = mCurPayInfo.mUserData.split(":")[0];
			mCurPayInfo.paymentType = mCurPayInfo.mUserData.split(":")[1];
			if (null == mCurPayInfo.paymentType) {
				mCurPayInfo.paymentType = "";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		Log.d(TAG, "///mProductId===" + productid + "/mName=" + name + "/price=" + price + "/cburl=" + cburl + "/uid="
				+ uid + "/channel=" + mCurPayInfo.mChannelID + "/userdata=" + userdata);
		mHandler.sendEmptyMessage(kPay);
	}

	/**
	 * mStatus is the outcome reported to the game (0 failed, 1 succeeded, -1 unset). mServerStatus
	 * is the server's state: 0 means still pending and polled, 1 success, 2 failure, 4 means drop
	 * the order, and any other value is reset to 0. mRequestCount of -1 allows unlimited polls,
	 * while a positive value counts down.
	 */
	private class PayInfo {
		public static final int STATUS_FAILED = 0;
		public static final int STATUS_SUCCESSFUL = 1;
		public int mStatus = -1;
		public int mServerStatus = -1;
		public String mProductId = "";
		public String mPrice = "";
		public String mUID = "";
		public String mCBURL = "";
		public String mDesc = "";
		public String mChannelID = "";
		public String mName = "";
		public String mUserData = "";
		public String mOrderID = "";
		public String mCount = "";
		public String paymentType = "";
		public String CurrencyCode = "";
		public int mRequestCount = -1;

		@Override
		public String toString() {
			return "PayInfo [mStatus=" + mStatus + ", mServerStatus=" + mServerStatus + ", mOrderID=" + mOrderID
					+ ", mProductId=" + mProductId + ", mPrice=" + mPrice + ", mUID=" + mUID + ", mCBURL=" + mCBURL
					+ ", mChannelID=" + mChannelID + ", mCount=" + mCount + ", mUserData=" + mUserData + ", mName="
					+ mName + ", CurrencyCode=" + CurrencyCode + ", paymentType=" + paymentType + "]";
		}
	}

	/**
	 * Fields passed as null or empty are left unset on the invite content.
	 */
	public void invite(String appLinkUrl, String previewImageUrl) {
		Log.i(TAG, "===invite appLinkUrl:" + appLinkUrl + ",previewImageUrl:" + previewImageUrl);
		AppInviteContent.Builder b = new AppInviteContent.Builder();
		if (!TextUtils.isEmpty(appLinkUrl)) {
			b.setApplinkUrl(appLinkUrl);
		}

		if (!TextUtils.isEmpty(previewImageUrl)) {
			b.setPreviewImageUrl(previewImageUrl);
		}
		AppInviteContent content = b.build();
		AppInviteDialog.show(mActivity, content);
	}

	public void share(String title, String desc, String contenturl, String imageurl) {
		Log.d(TAG, "===share title:" + title + ",desc:" + desc + ",contenturl:" + contenturl + ",imageurl:" + imageurl);
		ShareLinkContent.Builder builder = new ShareLinkContent.Builder();
		if (!TextUtils.isEmpty(title)) {
			builder.setContentTitle(title);
		}

		if (!TextUtils.isEmpty(desc)) {
			builder.setContentDescription(desc);
		}

		if (!TextUtils.isEmpty(contenturl)) {
			builder.setContentUrl(Uri.parse(contenturl));
		}

		if (!TextUtils.isEmpty(imageurl)) {
			builder.setImageUrl(Uri.parse(imageurl));
		}
		ShareLinkContent linkContent = builder.build();
		ShareDialog.show(mActivity, linkContent);
	}

	public String getInvitableFriends() {
		Log.d(TAG, "===getInvitableFriends");
		return null != invitableFriends ? invitableFriends : "";
	}

	/**
	 * The friend list arrives asynchronously through ReqTask. Until it does, getInvitableFriends
	 * returns the previous value or "", and a null token clears it to "".
	 */
	public void requestInvitableFriends(String token) {
		if (null != token) {
			new ReqTask(mActivity, new ReqTask.Delegate() {
				@Override
				public void execute(String result) {
					Log.d(TAG, "invitableFriends===" + result);
					invitableFriends = result;
				}
			}).execute(new String[] { token });

		} else {
			invitableFriends = "";
		}
	}

	/**
	 * Currency.getInstance throws IllegalArgumentException for a code that isn't ISO 4217, such as
	 * "usd " with a trailing space. logger only exists after initFacebook has run.
	 */
	public void logPurchase(double purchaseAmount, String currency) {
		logger.logPurchase(BigDecimal.valueOf(purchaseAmount), Currency.getInstance(currency));
	}

	public void logEvent(String eventName) {
		logger.logEvent(eventName);
	}

	public void loadBannerAd(String placementId) {

	}

	public void loadInterstitialAd(String placementId) {

	}

	public void loadNativeAd(String placementId) {
	}

	public void loadInstreamVideoAd(String placementId) {

	}

	/**
	 * Integer division by screen density truncates, so 301 px at density 2.0 gives 150.
	 */
	private int pxToDP(int px) {
		DisplayMetrics dm = mActivity.getResources().getDisplayMetrics();
		return (int) (px / dm.density);
	}

	/**
	 * Any earlier order request is cancelled so that only the latest stub's response is accepted,
	 * since the listener compares against mRequestOrder. mCurPayInfo must be set, as payPurchase
	 * ensures.
	 */
	private void doRequestOrderId() {
		if (null != mRequestOrder) {
			mJSONHttpRequest.cancel(mRequestOrder);
		}
		List<NameValuePair> paramPairs = new ArrayList<NameValuePair>();
		paramPairs.add(new BasicNameValuePair("model", "1"));
		paramPairs.add(new BasicNameValuePair("cburl", mCurPayInfo.mCBURL));
		paramPairs.add(new BasicNameValuePair("channel", mCurPayInfo.mChannelID));
		paramPairs.add(new BasicNameValuePair("device_type", "ANDK"));
		paramPairs.add(new BasicNameValuePair("pkgid", mPackageName));
		paramPairs.add(new BasicNameValuePair("imei", mIMEI));
		paramPairs.add(new BasicNameValuePair("gversion", mGVersion));
		paramPairs.add(new BasicNameValuePair("device_id", Build.MODEL));
		paramPairs.add(new BasicNameValuePair("osversion", Build.VERSION.SDK));
		paramPairs.add(new BasicNameValuePair("itemid", mCurPayInfo.mProductId));
		// serverId, paymentType and itemCode are sent only when they have a value; the other
		// fields are always sent.
		if (roleInfo != null && !roleInfo.ServerId.isEmpty()) {
			paramPairs.add(new BasicNameValuePair("serverId", roleInfo.ServerId));
		}
		paramPairs.add(new BasicNameValuePair("facServiceId", Constants.FacServiceId));
		paramPairs.add(new BasicNameValuePair("uid", mCurPayInfo.mUID));
		paramPairs.add(new BasicNameValuePair("productName", mCurPayInfo.mName));
		paramPairs.add(new BasicNameValuePair("price", mCurPayInfo.mPrice));
		paramPairs.add(new BasicNameValuePair("cuurrency", mCurPayInfo.CurrencyCode));
		paramPairs.add(new BasicNameValuePair("trainType", "1"));
		if (!mCurPayInfo.paymentType.isEmpty()) {
			paramPairs.add(new BasicNameValuePair("paymentType", mCurPayInfo.paymentType));
		}
		if (!Constants.ItemCode.isEmpty()) {
			paramPairs.add(new BasicNameValuePair("itemCode", Constants.ItemCode));
		}
		Log.d(TAG, "PayURL===" + Constants.RequestURL + ";paramPairs===" + paramPairs.toString().replaceAll("\\\\", ""));
		mRequestOrder = mJSONHttpRequest.request(Constants.RequestURL, paramPairs, mRequestOrderListener, mCurPayInfo);
		// The progress dialog can't be dismissed by the user. Each outcome path in
		// mRequestOrderListener hides it.
		showLoading(strings.Connecting);
	}

	/**
	 * MyCard starts only when the order response supplied an AuthCode; otherwise nothing happens.
	 * Its result returns through onActivityResult with request code 9999.
	 */
	public void doPay(PayInfo info) {
		Log.d(TAG, "===doPay");
		if (!Constants.AuthCode.isEmpty()) {
			MyCardSDK sdk = new MyCardSDK(mActivity);
			Log.d(TAG, "===doPay=SandBoxMode==" + Constants.SandBoxMode);
			sdk.StartPayActivityForResult(Constants.SandBoxMode, Constants.AuthCode);
		}
	}

	private class Payload {
		String orderid;
		String userdata;
	}

	/**
	 * Reads a JSON developer payload with "orderid" and "userdata". It returns null when either
	 * key is missing or the text isn't valid JSON.
	 */
	private Payload getPayload(Purchase purchase) {
		Payload pl = null;
		try {
			JSONObject obj = new JSONObject(purchase.getDeveloperPayload());
			pl = new Payload();
			pl.orderid = obj.getString("orderid");
			pl.userdata = obj.getString("userdata");
		} catch (JSONException e) {
			Log.e(KZConfig.TAG, "", e);
			pl = null;
		}
		return pl;
	}

	/**
	 * The new PayInfo carries no product or price, so for an empty order id and userdata "x" the
	 * message is "0:::x:".
	 */
	private void payFailed(String orderid, String userdata) {
		Log.d(KZConfig.TAG, "===payFailed");
		PayInfo info = new PayInfo();
		info.mStatus = PayInfo.STATUS_FAILED;
		info.mOrderID = orderid;
		info.mUserData = userdata;
		synchronized (mNotifyList) {
			mNotifyList.add(info);
		}
		notifyResult();
	}

	private void paySuccess(String orderid, String userdata) {
		Log.d(KZConfig.TAG, "===paySuccess");
		PayInfo info = new PayInfo();
		info.mStatus = PayInfo.STATUS_SUCCESSFUL;
		info.mOrderID = orderid;
		info.mUserData = userdata;
		synchronized (mNotifyList) {
			mNotifyList.add(info);
		}
		notifyResult();
	}

	private void payFailed(Purchase purcharse) {
		hideProgressDialog();
		Payload pl = getPayload(purcharse);
		if (pl == null) {
			payFailed("", "");
		} else {
			payFailed(pl.orderid, pl.userdata);
		}
	}

	/**
	 * A purchase whose payload can't be parsed is reported as a failure with empty ids, even on
	 * this success path.
	 */
	private void paySuccess(Purchase purcharse) {
		Payload pl = getPayload(purcharse);
		if (pl == null) {
			payFailed("", "");
		} else {
			paySuccess(pl.orderid, pl.userdata);
		}
	}

	/**
	 * Each message has the form status:productId:orderId:userData:price. For example,
	 * "1:p:A1:TWD:card:30" comes from product p, order A1, userdata "TWD:card" and price 30, so
	 * the userdata's own colon adds a field. The lock is held while callBack runs, and because
	 * size() is rechecked on every pass, entries added during a callback on this thread are
	 * delivered in the same pass. callBack must already be set by payPurchase.
	 */
	public void notifyResult() {
		Log.d(KZConfig.TAG, "===notifyResult///mStarted=" + mStarted);
		if (mStarted) {
			synchronized (mNotifyList) {
				for (int i = 0; i < mNotifyList.size(); ++i) {
					PayInfo payinfo = mNotifyList.elementAt(i);
					paramString = payinfo.mStatus + ":" + payinfo.mProductId + ":" + payinfo.mOrderID + ":"
							+ payinfo.mUserData + ":" + payinfo.mPrice;
					finishPurchase(payinfo.mOrderID);
					if (payinfo.mStatus == PayInfo.STATUS_SUCCESSFUL) {
						callBack.onSuccess(paramString);
					} else {
						// PayInfo.STATUS_FAILED
						callBack.onFail(paramString);
					}
				}
				mNotifyList.clear();
			}
		}
	}

	/**
	 * Created in initFacebook. Facebook login and share results only arrive once onActivityResult
	 * forwards them here.
	 */
	private CallbackManager callbackManager;
	private ShareDialog shareDialog;

	/**
	 * On success, mServerStatus 0 marks the order for polling. It is the same object that
	 * mRequestOrderListener stored in mOrderList, so requestOrderInfo, called before mCurPayInfo
	 * is cleared, picks it up. On failure, the order is queued as failed and delivered right away.
	 */
	public void payFinish(boolean isPaySuccess) {
		if (isPaySuccess) {
			if (null != mCurPayInfo) {
				mCurPayInfo.mServerStatus = 0;
				requestOrderInfo();
			}
			mCurPayInfo = null;
		} else {
			if (null != mCurPayInfo) {
				mCurPayInfo.mServerStatus = 2;
				mCurPayInfo.mStatus = PayInfo.STATUS_FAILED;
				synchronized (mNotifyList) {
					mNotifyList.add(mCurPayInfo);
				}
			}
			mCurPayInfo = null;
			notifyResult();
		}
	}

	/**
	 * Any pending poll timer is cancelled first. If no order qualifies, no request is sent and no
	 * timer is set again, so polling stops until payFinish calls this again.
	 */
	private void requestOrderInfo() {
		if (null != mRequestScheduleTimer) {
			mRequestScheduleTimer.cancel();
		}
		mRequestScheduleTimer = null;

		Vector<PayInfo> requestlist = new Vector<PayInfo>();
		synchronized (mOrderList) {
			Enumeration<PayInfo> enu = mOrderList.elements();
			if (null != enu) {
				while (enu.hasMoreElements()) {
					PayInfo payinfo = enu.nextElement();
					// A finite count is spent on each pass. A count of 3 gives polls at 3, 2 and
					// 1, after which the order is skipped at 0.
					if (-1 == payinfo.mRequestCount || payinfo.mRequestCount > 0) {
						if (-1 != payinfo.mRequestCount) {
							payinfo.mRequestCount--;
						}
						// Only orders still pending (status 0) and not already in flight are
						// added.
						if (payinfo.mServerStatus == PayInfo.STATUS_FAILED) {// failed/unknown
							synchronized (mRequestStatusList) {
								if (null == mRequestStatusList.get(payinfo.mOrderID)) {
									mRequestStatusList.put(payinfo.mOrderID, payinfo);
									requestlist.add(payinfo);
								}
							}
						}
					}
				}
			}
		}
		if (!requestlist.isEmpty()) {
			String orders = "";
			for (int i = 0; i < requestlist.size(); ++i) {
				String orderid = requestlist.elementAt(i).mOrderID;
				orders += orderid;
				if (i != requestlist.size() - 1) {
					orders += ",";
				}
			}
			List<NameValuePair> paramPairs = new ArrayList<NameValuePair>();
			try {
				Log.d(TAG, "mIsPaySuc=" + mIsPaySuc);
				// Right after a MyCard success, a single-order query (model 2) is sent using
				// mCurPayInfo's order id and the AuthCode. Otherwise every selected id is joined,
				// as in "a,b,c", into one model-3 query.
				if (mIsPaySuc) {
					Log.d(TAG, "model===2;payId=" + mCurPayInfo.mOrderID);
					paramPairs.add(new BasicNameValuePair("model", "2"));
					paramPairs.add(new BasicNameValuePair("payId", mCurPayInfo.mOrderID));
					paramPairs.add(new BasicNameValuePair("authCode", Constants.AuthCode));
				} else {
					Log.d(TAG, "model===3;orders=" + orders);
					paramPairs.add(new BasicNameValuePair("model", "3"));
					paramPairs.add(new BasicNameValuePair("payIds", orders));
				}
				
			} catch (Exception e) {
			}
			mJSONHttpRequest.request(Constants.RequestURL, paramPairs, mGetOrdersStatusListener, requestlist);
		}
	}

	/**
	 * The timer thread only posts REQUESTORDERINFO, so requestOrderInfo runs on mHandler's thread
	 * and not on the timer's.
	 */
	private void scheduleNextRequest(int time) {
		if (null != mRequestScheduleTimer) {
			mRequestScheduleTimer.cancel();
		}
		mRequestScheduleTimer = new Timer();
		mRequestScheduleTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				mHandler.sendEmptyMessage(REQUESTORDERINFO);
			}
		}, time);
	}

	/**
	 * Built when the object is constructed, so it uses the constructing thread's Looper, which
	 * that thread must have.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case kPay:
				doRequestOrderId();
				break;
			case REQUESTORDERINFO:
				requestOrderInfo();
				break;
			}
		};
	};

	private JSONHttpRequestListener mRequestOrderListener = new JSONHttpRequestListener() {
		@Override
		public void OnJSONRequestDone(JSONHttpRequestStub stub) {
			Log.d(TAG, "===OnJSONRequestDone");
			// Ignores responses from stubs other than the current one, such as a request that
			// payPurchase has since replaced.
			if (mRequestOrder == stub) {
				Log.d(TAG, "mRequestOrder == stub");

				mRequestOrder = null;
				JSONObject mOrderRespondJSON = stub.mJSONObject;
				Log.e(TAG, "mOrderRespondJSON===" + mOrderRespondJSON);
				if (mOrderRespondJSON != null && mOrderRespondJSON.has("payId")) {

					PayInfo info = (PayInfo) stub.mUserData;
					String msg;
					String time;
					try {
						// msg holds a nested JSON string that carries AuthCode. The order id ends
						// up as payId, since that assignment comes last.
						msg = mOrderRespondJSON.getString("msg");
						info.mOrderID = msg;
						info.mOrderID = mOrderRespondJSON.getString("payId");
						time = mOrderRespondJSON.getString("time");
						Log.d(TAG, "mOrderID=" + info.mOrderID + ";time=" + time);

						JSONObject mJSONObject = new JSONObject(msg);
						Constants.AuthCode = mJSONObject.getString("AuthCode");
						Log.d(TAG, "AuthCode received");

					} catch (JSONException e1) {
						Log.e(TAG, "===payFailed///解析json错误;Error:" + e1);
						payFailed("", mCurPayInfo.mUserData);
						hideProgressDialog();
						return;
					}
					// The current payment is stored under its new order id and the whole list is
					// written to the file before MyCard starts, so an order survives a restart.
					synchronized (mOrderList) {
						mOrderList.put(mCurPayInfo.mOrderID, mCurPayInfo);
						save();
					}

					hideProgressDialog();
					doPay(info);
				} else {
					Log.e(TAG, "===payFailed///payId=null");
					payFailed("", mCurPayInfo.mUserData);
					hideProgressDialog();
				}
			}
		}

		@Override
		public void OnJSONRequestError(JSONHttpRequestStub stub, int errorResultCode) {
			Log.d(TAG, "===OnJSONRequestError");
			mRequestOrder = null;
			hideProgressDialog();
			// onError shows a toast and keeps the current order in mOrderList when it already has
			// an id; the failure is then reported with its userdata.
			onError();
			payFailed("", mCurPayInfo.mUserData);
		}

		@Override
		public void OnJSONRequestCancel(JSONHttpRequestStub stub) {
			Log.d(TAG, "===OnJSONRequestCancel");
			mRequestOrder = null;
			hideProgressDialog();
		}
	};

	/**
	 * Set in onActivityResult when MyCard reports success. It selects the model-2 query in
	 * requestOrderInfo and the single-object branch of mGetOrdersStatusListener, and is cleared
	 * once that order comes back as status 1.
	 */
	private boolean mIsPaySuc = false;
	private JSONHttpRequestListener mGetOrdersStatusListener = new JSONHttpRequestListener() {
		@Override
		public void OnJSONRequestDone(JSONHttpRequestStub stub) {
			Log.d(TAG, "===OnJSONRequestDone");
			try {
				Log.d(TAG, "mJSONArray===" + stub.mJSONArray);
				// Model-2 responses are a single object {payId, status}; model-3 responses are an
				// array of such objects. Exceptions in either branch are swallowed so that the
				// cleanup and rescheduling below still run.
				if (mIsPaySuc) {
					JSONObject mOrderRespondJSON = stub.mJSONObject;
					Log.e(TAG, "mOrderRespondJSON===" + mOrderRespondJSON.toString());

					String orderid;
					if (mOrderRespondJSON != null && mOrderRespondJSON.has("payId")) {
						orderid = mOrderRespondJSON.getString("payId");
						PayInfo payinfo = mOrderList.get(orderid);
						Log.e(TAG, "orderid===" + orderid + ";payinfo=" + payinfo);
						if (null != payinfo) {
							payinfo.mServerStatus = mOrderRespondJSON.getInt("status");
							Log.e(TAG, "mServerStatus===" + payinfo.mServerStatus);
							switch (payinfo.mServerStatus) {
							case PayInfo.STATUS_SUCCESSFUL:
								Log.d(TAG, "mIsPaySuc===" + mIsPaySuc);
								mIsPaySuc = false;
								{
									payinfo.mStatus = PayInfo.STATUS_SUCCESSFUL;
									synchronized (mNotifyList) {
										mNotifyList.add(payinfo);
									}
									// Delivery is switched back on here so that this confirmed
									// success reaches callBack even after stopPurchase.
									mStarted = true;
									notifyResult();
								}

								break;
							case 2:
								// 返回失败
								payinfo.mStatus = PayInfo.STATUS_FAILED;
								synchronized (mNotifyList) {
									mNotifyList.add(payinfo);
								}
								notifyResult();
								break;
							case 3:
							// Status 3 or any unknown value resets the order to 0 so the next poll
							// asks again. Status 4 removes it from mOrderList; the file is only
							// rewritten the next time save runs.
							default:
								payinfo.mServerStatus = PayInfo.STATUS_FAILED;
								break;
							case 4:
								mOrderList.remove(orderid);
							}
						}
					} else {
						Log.e(TAG, "===payFailed///payId=null");
						payFailed("", mCurPayInfo.mUserData);
						// This return skips the in-flight cleanup and the rescheduling below, so
						// no further poll is scheduled from this response.
						return;
					}

				} else {
					if (stub.mJSONArray != null) {
						JSONArray jsarray = stub.mJSONArray;
						synchronized (mOrderList) {
							for (int i = 0; i < jsarray.length(); i++) {
								JSONObject item = jsarray.getJSONObject(i);
								if (item.has("payId") && item.has("status")) {
									String orderid = item.getString("payId");
									PayInfo payinfo = mOrderList.get(orderid);
									if (null != payinfo) {
										payinfo.mServerStatus = item.getInt("status");
										Log.d(TAG, "===mGetOrdersStatusListener" + payinfo.mServerStatus);
										switch (payinfo.mServerStatus) {
										case 2:
											// 返回失败
											payinfo.mStatus = PayInfo.STATUS_FAILED;
											synchronized (mNotifyList) {
												mNotifyList.add(payinfo);
											}
											notifyResult();
											break;
										case PayInfo.STATUS_SUCCESSFUL:
											// 返回成功
											Log.d(TAG, "mIsPaySuc===" + mIsPaySuc);
											{
												payinfo.mStatus = PayInfo.STATUS_SUCCESSFUL;
												synchronized (mNotifyList) {
													mNotifyList.add(payinfo);
												}
												notifyResult();
											}

											break;
										case 3:
											payinfo.mServerStatus = PayInfo.STATUS_FAILED;
											break;
										case 4:
											mOrderList.remove(orderid);
											break;
										default:
											payinfo.mServerStatus = PayInfo.STATUS_FAILED;
											break;
										}
									}
								}
							}
						}
					}
				}
			} catch (Exception ex) {
			}

			// Clears the in-flight marks for every order this request covered. A delivered order
			// keeps status 1 or 2 in mOrderList, so later polls skip it.
			@SuppressWarnings("unchecked")
			Vector<PayInfo> requestlist = (Vector<PayInfo>) stub.mUserData;
			if (null != requestlist) {
				int n = requestlist.size();
				synchronized (mRequestStatusList) {
					for (int i = 0; i < n; ++i) {
						mRequestStatusList.remove(requestlist.elementAt(i).mOrderID);
					}
				}
			}
			// The next poll runs after mRequestInterval, 20000 ms by default.
			scheduleNextRequest(mRequestInterval);
		}

		@SuppressWarnings("unchecked")
		@Override
		public void OnJSONRequestError(JSONHttpRequestStub stub, int errorResultCode) {
			Vector<PayInfo> requestlist = (Vector<PayInfo>) stub.mUserData;
			if (null != requestlist) {
				int n = requestlist.size();
				synchronized (mRequestStatusList) {
					for (int i = 0; i < n; ++i) {
						mRequestStatusList.remove(requestlist.elementAt(i).mOrderID);
					}
				}
			}
			// A network error keeps polling going at the same interval; the in-flight marks are
			// cleared first so the orders can be asked about again.
			scheduleNextRequest(mRequestInterval);
		}

		@SuppressWarnings("unchecked")
		@Override
		public void OnJSONRequestCancel(JSONHttpRequestStub stub) {
			Vector<PayInfo> requestlist = (Vector<PayInfo>) stub.mUserData;
			if (null != requestlist) {
				int n = requestlist.size();
				synchronized (mRequestStatusList) {
					for (int i = 0; i < n; ++i) {
						mRequestStatusList.remove(requestlist.elementAt(i).mOrderID);
					}
				}
			}
			scheduleNextRequest(mRequestInterval);
		}
	};

	void complain(String message) {
		Log.e(KZConfig.TAG, message);
		alert("Error: " + message);
	}

	void alert(String message) {
		Toast.makeText(mActivity.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * User-facing texts: NetworkError is used by onError and Connecting by doRequestOrderId's
	 * dialog.
	 */
	private static final class strings {
		public static String NetworkError = "Network error，please retry";
		public static String Connecting = "Connecting, please wait";
		public static String InitFailure = "InitFailure, the game will quit";
	}

	/**
	 * Any exception while showing the dialog, for example when the activity window is gone, is
	 * ignored.
	 */
	private void showLoading(String msg) {
		try {
			mProgressDialog = new ProgressDialog(mActivity);
			mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			mProgressDialog.setCancelable(false);
			mProgressDialog.setMessage(msg);
			mProgressDialog.show();
		} catch (Exception e) {
		}
	}

	/**
	 * Calling this again once the dialog is gone does nothing.
	 */
	private void hideProgressDialog() {
		if (null != mProgressDialog) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	public void ShowToast(final String message) {
		Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Keeps the current order in mOrderList when the server has already issued its id, so polling
	 * can still resolve it, and cancels any outstanding order request.
	 */
	private void cancel() {
		if (null != mCurPayInfo && !mCurPayInfo.mOrderID.equals("")) {
			synchronized (mOrderList) {
				mOrderList.put(mCurPayInfo.mOrderID, mCurPayInfo);
			}
		}
		if (null != mRequestOrder) {
			mJSONHttpRequest.cancel(mRequestOrder);
			mRequestOrder = null;
		}
	}

	private void onError() {
		ShowToast(strings.NetworkError);
		cancel();
	}

	@SuppressWarnings("unchecked")
	private void load() {
		try {
			DataInputStream dis = new DataInputStream(new FileInputStream(new File(mActivity.getFilesDir(), mHistoryFileName)));
			int n = dis.readInt();
			if (n > 0) {
				for (int i = 0; i < n; ++i) {
					PayInfo payinfo = new PayInfo();
					payinfo.mStatus = dis.readInt();
					payinfo.mServerStatus = dis.readInt();
					// A saved status of -1 becomes 0 so that reloaded orders are polled again.
					if (-1 == payinfo.mServerStatus) {
						payinfo.mServerStatus = PayInfo.STATUS_FAILED;
					}
					payinfo.mProductId = dis.readUTF();
					payinfo.mOrderID = dis.readUTF();
					payinfo.mCBURL = dis.readUTF();
					payinfo.mChannelID = dis.readUTF();
					payinfo.mUserData = dis.readUTF();
					mOrderList.put(payinfo.mOrderID, payinfo);
				}
			}
			dis.close();

		} catch (Exception e) {
		}
	}

	/**
	 * Rewrites the whole file from mOrderList. The caller holds the mOrderList lock so the list
	 * can't change while it is written. Write errors are ignored.
	 */
	private void save() {
		try {
			DataOutputStream dos = new DataOutputStream(new FileOutputStream(new File(mActivity.getFilesDir(), mHistoryFileName)));
			dos.writeInt(mOrderList.size());
			Enumeration<PayInfo> enumeration = mOrderList.elements();
			if (null != enumeration) {
				while (enumeration.hasMoreElements()) {
					PayInfo payinfo = enumeration.nextElement();
					dos.writeInt(payinfo.mStatus);
					dos.writeInt(payinfo.mServerStatus);
					dos.writeUTF(payinfo.mProductId);
					dos.writeUTF(payinfo.mOrderID);
					dos.writeUTF(payinfo.mCBURL);
					dos.writeUTF(payinfo.mChannelID);
					dos.writeUTF(payinfo.mUserData);
				}
			}
			dos.flush();
			dos.close();
		} catch (Exception e) {
		}
	}

	private void PrintLog(String msg) {
		Log.v(TAG, msg);
	}

	// ///登陆 ,get Hash Key
	private void getSHA1() {
		try {
			PackageInfo info = mActivity.getPackageManager().getPackageInfo(mPackageName, PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				Log.d(TAG, "KeyHash:===" + Base64.encodeToString(md.digest(), Base64.DEFAULT));
			}
		} catch (PackageManager.NameNotFoundException e) {
		} catch (NoSuchAlgorithmException e) {
		}
	}

	// 登陆/支付回调
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.e("requestCode", "requestCode = " + requestCode);
		// Google results are handled only for RC_GET_TOKEN, and success needs both an account id
		// and an ID token. In Facebook mode, every result is passed to callbackManager.
		if (!mbFacebookLogin) {
			if (requestCode == RC_GET_TOKEN) {

				GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
				Log.d(TAG, "onActivityResult:GET_TOKEN:success:" + result.getStatus().isSuccess());
				Log.d(TAG, "requestcode::" + requestCode);
				Log.d(TAG, "resultCode::" + resultCode);
				Log.d(TAG, " result.getStatus()::" + result.getStatus());

				if (result.isSuccess()) {
					GoogleSignInAccount acct = result.getSignInAccount();
					String idToken = acct.getIdToken();
					Log.d(TAG, "===idToken received:" + (idToken != null));
					if (acct.getId() == null || acct.getIdToken() == null) {
						Log.d(TAG, "===获取失败！！！");
						loginFaild();
					} else {
						Log.d(TAG, acct.getId());
						loginSuccess(acct.getId(), acct.getIdToken());
					}
				} else {
					Log.d(TAG, "===获取失败！！！");
					loginFaild();
				}

			}
		} else {
			Log.d(TAG, "===handleActivityResult(" + requestCode + "," + resultCode + "," + data);
			callbackManager.onActivityResult(requestCode, resultCode, data);
		}

		// MyCard 支付结果
		if (requestCode == 9999 && Activity.RESULT_OK == resultCode) {
			JSONObject js;
			try {
				js = new JSONObject(data.getStringExtra(Config.PaySDK_Result));
				if (js.optInt("returnCode") == 1 && js.optInt("payResult") == 3) {
					Log.d(TAG, "===交易成功，呼叫 MyCard Server端 API 验证交易结果");
					mIsPaySuc = true;
					payFinish(true);
				} else {
					Log.e(TAG, "===SDK交易失敗，returnMsg：" + js.optString("returnMsg"));
					payFinish(false);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public void onStart() {
		Log.d(TAG, "===Platform///onStart");
	}

	/**
	 * The host activity must call these from its own onResume and onPause so Facebook analytics
	 * can record app activation.
	 */
	public void onResume() {
		AppEventsLogger.activateApp(mActivity);
	}

	public void onPause() {
		AppEventsLogger.deactivateApp(mActivity);
	}

	public void onDestroy() {
		Log.d(KZConfig.TAG, "Destroying helper.");
	}
}
