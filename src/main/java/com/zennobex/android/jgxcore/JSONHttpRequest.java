package com.zennobex.android.jgxcore;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * JSON请求: 在后台线程以表单(UTF-8)POST参数, 解析应答, 在发起请求的线程回调监听器
 */
public class JSONHttpRequest {
	private static final String TAG = "JSONHttpRequest";
	private Context mContext;
	private ExecutorService mExecutor;

	public JSONHttpRequest(Context context) {
		this(context, 1);
	}

	/**
	 * @param threads 同时进行的请求数, 其余排队
	 */
	public JSONHttpRequest(Context context, int threads) {
		mContext = context;
		mExecutor = Executors.newFixedThreadPool(threads);
	}

	public JSONHttpRequestStub request(String url, List<NameValuePair> params, JSONHttpRequestListener listener, Object userData) {
		Looper looper = Looper.myLooper();
		final JSONHttpRequestStub stub = new JSONHttpRequestStub(url, params, listener, userData,
				new Handler(null != looper ? looper : mContext.getMainLooper()));
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				doRequest(stub);
			}
		});
		return stub;
	}

	public void cancel(JSONHttpRequestStub stub) {
		finish(stub, 0, true);
	}

	private void doRequest(JSONHttpRequestStub stub) {
		int code = -1;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(stub.mURL).openConnection();
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream os = conn.getOutputStream();
			new UrlEncodedFormEntity(stub.mParams, "UTF-8").writeTo(os);
			os.close();
			code = conn.getResponseCode();
			if (HttpURLConnection.HTTP_OK == code) {
				InputStream is = conn.getInputStream();
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				for (int n; (n = is.read(buf)) > 0;) {
					bos.write(buf, 0, n);
				}
				is.close();
				Object json = new JSONTokener(bos.toString("UTF-8").trim()).nextValue();
				if (json instanceof JSONArray) {
					stub.mJSONArray = (JSONArray) json;
					code = 0;
				} else if (json instanceof JSONObject) {
					stub.mJSONObject = (JSONObject) json;
					code = 0;
				} else {
					code = -1;
				}
			}
			conn.disconnect();
		} catch (Exception e) {
			Log.e(TAG, "request " + stub.mURL + " failed: " + e);
			code = -1;
		}
		finish(stub, code, false);
	}

	// 在发起请求的线程回调, 每个请求只回调一次
	private void finish(final JSONHttpRequestStub stub, final int code, final boolean cancel) {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				if (stub.mFinished) {
					return;
				}
				stub.mFinished = true;
				if (cancel) {
					stub.mListener.OnJSONRequestCancel(stub);
				} else if (0 == code) {
					stub.mListener.OnJSONRequestDone(stub);
				} else {
					stub.mListener.OnJSONRequestError(stub, code);
				}
			}
		};
		if (stub.mHandler.getLooper() == Looper.myLooper()) {
			r.run();
		} else {
			stub.mHandler.post(r);
		}
	}
}
