package com.vellavik.commonsdk.platform.googlePlay;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.vellavik.commonsdk.KZConfig;
import com.vellavik.commonsdk.utils.PlatformFactory;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 后台向 Facebook Graph API 请求可邀请的好友（地址为 config.xml 的 GraphURL），结果在主线程交给 Delegate
 */
public class ReqTask extends AsyncTask<String, Void, String> {

	public interface Delegate {
		public void execute(String result);
	}

	private Delegate delegate;

	private String graphURL;

	public ReqTask(Activity activity, Delegate delegate) {
		this.delegate = delegate;
		graphURL = PlatformFactory.getInstance(activity).configInfo.get("GraphURL");
	}

	@Override
	protected String doInBackground(String... params) {
		try {
			URL url = new URL(graphURL + "/me/invitable_friends?access_token=" + URLEncoder.encode(params[0], "UTF-8"));
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (Exception e) {
			Log.e(KZConfig.TAG, "invitable_friends", e);
			return "";
		}
	}

	@Override
	protected void onPostExecute(String result) {
		delegate.execute(result);
	}
}
