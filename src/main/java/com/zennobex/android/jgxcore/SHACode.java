package com.zennobex.android.jgxcore;

import java.security.MessageDigest;

// 文本的SHA-1码（取前8字节）
public class SHACode {
	public static long getCode(String text) {
		long code = 0;
		try {
			byte[] sha = MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"));
			for (int i = 0; i < 8; i++) {
				code = (code << 8) | (sha[i] & 0xFF);
			}
		} catch (Exception e) {
		}
		return code;
	}
}
