package com.zennobex.android.jgxcore;

import android.os.Handler;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 一次JSON请求: 应答为数组时在mJSONArray, 否则在mJSONObject
 */
public class JSONHttpRequestStub {
	public JSONObject mJSONObject = null;
	public JSONArray mJSONArray = null;
	public Object mUserData = null;

	String mURL;
	List<NameValuePair> mParams;
	JSONHttpRequestListener mListener;
	Handler mHandler;
	// 已回调(完成/出错/取消)
	boolean mFinished = false;

	JSONHttpRequestStub(String url, List<NameValuePair> params, JSONHttpRequestListener listener, Object userData, Handler handler) {
		mURL = url;
		mParams = params;
		mListener = listener;
		mUserData = userData;
		mHandler = handler;
	}
}
