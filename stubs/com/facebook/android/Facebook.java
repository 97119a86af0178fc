/*
 * Stand-in for the old Facebook Android SDK (com.facebook.android.Facebook, a sign-in service
 * that is not rebuilt): login through LoginActivity (the stand-in login screen) for a result,
 * the session that its access token makes, dialogs (printed, then answered) and
 * Graph requests to the address in the setting "facebook.graph" (this machine's loopback).
 */
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class Facebook {

	public static final String TOKEN = "access_token";
	public static final String EXPIRES = "expires_in";
	public static final String CLIENT_ID = "client_id";
	public static final String SCOPE = "scope";
	public static final int DEFAULT_AUTH_ACTIVITY_CODE = 32665;

	private static final String TAG = "Facebook";
	private static final long REFRESH_BARRIER = 24L * 3600 * 1000;
	private static final long TOKEN_LIFE = 60L * 24 * 3600 * 1000;

	/** the Graph address: a setting, pointed at this machine */
	public static String GRAPH_BASE_URL = System.getProperty("facebook.graph", "http://127.0.0.1:18080/graph/");

	private final String mAppId;
	private String mAccessToken = null;
	private long mAccessExpires = 0;
	private long mLastRefresh = 0;
	private DialogListener mAuthListener;

	public Facebook(String appId) {
		mAppId = appId;
	}

	public void authorize(Activity activity, DialogListener listener) {
		authorize(activity, new String[0], listener);
	}

	public void authorize(Activity activity, String[] permissions, DialogListener listener) {
		mAuthListener = listener;
		Intent intent = new Intent(activity, LoginActivity.class);
		intent.putExtra(CLIENT_ID, mAppId);
		intent.putExtra(SCOPE, TextUtils.join(",", permissions));
		activity.startActivityForResult(intent, DEFAULT_AUTH_ACTIVITY_CODE);
	}

	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
		if (requestCode != DEFAULT_AUTH_ACTIVITY_CODE || mAuthListener == null) {
			return;
		}
		String error = data != null ? data.getStringExtra("error") : null;
		if (resultCode != Activity.RESULT_OK) {
			if (error != null) {
				mAuthListener.onError(new DialogError(error));
			} else {
				mAuthListener.onCancel();
			}
		} else if (error != null) {
			mAuthListener.onFacebookError(new FacebookError(error));
		} else {
			setAccessToken(data.getStringExtra(TOKEN));
			setAccessExpiresIn(data.getStringExtra(EXPIRES));
			if (isSessionValid()) {
				mAuthListener.onComplete(data.getExtras());
			} else {
				mAuthListener.onFacebookError(new FacebookError("Failed to receive access token."));
			}
		}
	}

	public boolean isSessionValid() {
		return mAccessToken != null && (mAccessExpires == 0 || System.currentTimeMillis() < mAccessExpires);
	}

	public String getAccessToken() {
		return mAccessToken;
	}

	public long getAccessExpires() {
		return mAccessExpires;
	}

	private void setAccessToken(String token) {
		mAccessToken = token;
		mLastRefresh = System.currentTimeMillis();
	}

	private void setAccessExpiresIn(String expiresIn) {
		if (expiresIn != null) {
			long s = Long.parseLong(expiresIn);
			mAccessExpires = s == 0 ? 0 : System.currentTimeMillis() + s * 1000;
		}
	}

	public boolean shouldExtendAccessToken() {
		return isSessionValid() && System.currentTimeMillis() - mLastRefresh >= REFRESH_BARRIER;
	}

	/** Facebook's token service gives the session a new life; false when there is no session */
	public boolean extendAccessToken(Context context, ServiceListener listener) {
		if (!isSessionValid()) {
			return false;
		}
		mLastRefresh = System.currentTimeMillis();
		mAccessExpires = mLastRefresh + TOKEN_LIFE;
		Bundle values = new Bundle();
		values.putString(TOKEN, mAccessToken);
		values.putLong(EXPIRES, mAccessExpires);
		listener.onComplete(values);
		return true;
	}

	public boolean extendAccessTokenIfNeeded(Context context, ServiceListener listener) {
		return shouldExtendAccessToken() ? extendAccessToken(context, listener) : true;
	}

	public void logout(Context context) throws IOException {
		mAccessToken = null;
		mAccessExpires = 0;
	}

	public void dialog(Context context, String action, Bundle params, DialogListener listener) {
		Bundle values = new Bundle(params);
		if (isSessionValid()) {
			values.putString(TOKEN, mAccessToken);
		}
		Log.i(TAG, "dialog " + action + " " + params);
		listener.onComplete(values);
	}

	public String request(String graphPath, Bundle params, String httpMethod) throws IOException {
		Bundle p = params != null ? new Bundle(params) : new Bundle();
		p.putString("format", "json");
		if (isSessionValid()) {
			p.putString(TOKEN, mAccessToken);
		}
		StringBuilder q = new StringBuilder();
		for (String key : p.keySet()) {
			q.append(q.length() > 0 ? "&" : "").append(URLEncoder.encode(key, "UTF-8")).append('=')
					.append(URLEncoder.encode(String.valueOf(p.get(key)), "UTF-8"));
		}
		boolean get = httpMethod == null || "GET".equalsIgnoreCase(httpMethod);
		HttpURLConnection conn = (HttpURLConnection) new URL(GRAPH_BASE_URL + graphPath + (get ? "?" + q : ""))
				.openConnection();
		conn.setRequestMethod(get ? "GET" : "POST");
		if (!get) {
			conn.setDoOutput(true);
			OutputStream os = conn.getOutputStream();
			os.write(q.append("&method=").append(httpMethod).toString().getBytes("UTF-8"));
			os.close();
		}
		InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; in != null && (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		conn.disconnect();
		return out.toString("UTF-8");
	}

	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}

	public interface ServiceListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(Error e);
	}
}
