/*
 * String keys shared across the SDK for user, terminal, device and app values; each constant's
 * value is spelled exactly like its own name, so a key reads the same in maps and logs.
 */
package com.cyrabex.qpossdk.config;

/**
 * 公用数据key
 */
public class DataTables {
	public static final String USER_ID = "USER_ID";
	public static final String TERMINAL_ID = "TERMINAL_ID";
	public static final String PSAM_ID = "PSAM_ID";
	public static final String PHONE_MODE = "PHONE_MODE";
	public static final String APP_VERSION = "APP_VERSION";
	public static final String OS_VERSION = "OS_VERSION";
	public static final String APP_ID = "APP_ID";
	public static final String UDID = "UDID";
	public static final String LOCATION = "LOCATION";
	public static final String DEVICE_ID = "DEVICE_ID";
}
