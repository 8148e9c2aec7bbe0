package com.cyrabex.qpossdk.config;

/**
 * 公用配置类
 */
public class BuildConfig {
	/**
	 * 是否输出调试日志
	 */
	public static boolean LogToggle = true;
}
