package com.zennobex.android.jgxcore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

// 一个域名的cookie，保存在它的cookie文件中（缓存目录下的cookie_<sha>.ck）
public class JNIDomain {
	private File mFile = null;
	private Properties mCookies = new Properties();

	public JNIDomain(File cookiefile) {
		mFile = cookiefile;
		if (mFile != null && mFile.exists()) {
			try {
				FileInputStream fis = new FileInputStream(mFile);
				mCookies.load(fis);
				fis.close();
			} catch (Exception e) {
			}
		}
	}

	// 过期时间和secure标志由引擎处理，这里只保存名称和值
	public void setCookie(String name, String value, int expires, boolean secure) {
		mCookies.setProperty(name, value);
		if (mFile != null) {
			try {
				FileOutputStream fos = new FileOutputStream(mFile);
				mCookies.store(fos, null);
				fos.close();
			} catch (Exception e) {
			}
		}
	}
}
