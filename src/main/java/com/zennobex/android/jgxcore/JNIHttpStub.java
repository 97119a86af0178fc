package com.zennobex.android.jgxcore;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

// 一个HTTP请求：由JNIHttpHub的线程发送，结果在Update中交给监听者
public class JNIHttpStub {
	public String sURL = null;
	public JNIHttpListener oListener = null;
	public long lCacheTime = 0;
	public int iTimeout = 0;
	public boolean bCanceled = false;
	private JNIHttpHub mHub = null;

	private String sMethod = "GET";
	private byte[] aRequestContent = null;
	private int iPriority = 0;

	// 0：未完成；-1：出错
	private volatile int iStatusCode = 0;
	private TreeMap<String, String> mHeaders = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
	private byte[] aRespondContent = null;
	private long lDate = 0;

	public JNIHttpStub(JNIHttpHub hub, String url, JNIHttpListener listener, long cachetime, int priority) {
		mHub = hub;
		sURL = url;
		oListener = listener;
		lCacheTime = cachetime;
		iPriority = priority;
	}

	public void setMethod(String method) {
		sMethod = method;
	}

	public void setRequestContent(byte[] content) {
		aRequestContent = content;
	}

	public int getPriority() {
		return iPriority;
	}

	public void setPriority(int priority) {
		iPriority = priority;
	}

	public void cancel() {
		bCanceled = true;
		mHub.cancel(this);
	}

	public int getStatusCode() {
		return iStatusCode;
	}

	public String getRespondHeader(String name) {
		return mHeaders.get(name);
	}

	public byte[] getRespondContent() {
		return aRespondContent;
	}

	public long getDate() {
		return lDate;
	}

	// 在工作线程中发送（同步请求时在调用者线程中）
	public void send() {
		try {
			if (null != oListener) {
				oListener.OnHttpOpen(this);
			}
			URL url = mHub.mapHost(new URL(sURL));
			HttpURLConnection conn = (HttpURLConnection) (null == mHub.mProxy ? url.openConnection() : url.openConnection(mHub.mProxy));
			int timeout = iTimeout > 0 ? iTimeout * 1000 : 30000;
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			conn.setUseCaches(false);
			conn.setRequestMethod(sMethod);
			if (lCacheTime > 0) {
				conn.setIfModifiedSince(lCacheTime);
			}
			if ("POST".equals(sMethod)) {
				conn.setDoOutput(true);
				OutputStream os = conn.getOutputStream();
				if (null != aRequestContent) {
					os.write(aRequestContent);
				}
				os.close();
			}
			int code = conn.getResponseCode();
			for (Map.Entry<String, List<String>> h : conn.getHeaderFields().entrySet()) {
				if (null != h.getKey() && !h.getValue().isEmpty()) {
					mHeaders.put(h.getKey(), h.getValue().get(0));
				}
			}
			InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			if (null != in) {
				byte[] buf = new byte[4096];
				for (int n; (n = in.read(buf)) > 0;) {
					data.write(buf, 0, n);
				}
				in.close();
			}
			conn.disconnect();
			aRespondContent = data.toByteArray();
			lDate = conn.getDate() > 0 ? conn.getDate() : System.currentTimeMillis();
			iStatusCode = code;
		} catch (Exception e) {
			iStatusCode = -1;
		}
	}

	// 在引擎线程中通知监听者
	public void finish() {
		if (null == oListener) {
			return;
		}
		if (bCanceled) {
			oListener.OnHttpCancel(this);
		} else if (iStatusCode > 0) {
			oListener.OnHttpDone(this);
		} else {
			oListener.OnHttpError(this);
		}
	}
}
