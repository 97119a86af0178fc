package com.vellavik.commonsdk;

/**
 * SDK 全局配置
 */
public class KZConfig {

	/** 日志标签 */
	public static final String TAG = "vellavik";
}
