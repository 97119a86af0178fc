package com.zennobex.android.jgxcore;

import java.net.URLEncoder;

public class TextKit {
	// 缓存文件名：URL逐字转义（保留'*'，供清除缓存的掩码使用），appCache作前缀
	public static String getURLCacheName(String url, String appCache) {
		String name = "";
		try {
			name = URLEncoder.encode(url, "UTF-8");
			if (null != appCache) {
				name = URLEncoder.encode(appCache, "UTF-8") + "@" + name;
			}
		} catch (Exception e) {
		}
		return name;
	}

	// 缓存子目录号 00-31
	public static int getCacheSlotNum(String url) {
		return url.hashCode() & 0x1f;
	}

	// 扩展名（不含'.'），没有时为""
	public static String getFileExt(String fname) {
		int end = fname.length();
		int pos = fname.indexOf('?');
		if (pos >= 0) end = pos;
		pos = fname.indexOf('#');
		if (pos >= 0 && pos < end) end = pos;
		String path = fname.substring(0, end);
		int dot = path.lastIndexOf('.');
		if (dot < 0 || dot < path.lastIndexOf('/')) return "";
		return path.substring(dot + 1);
	}
}
