/*
 * Holds server endpoints, return codes and a helper that builds the pictures directory path under
 * external storage.
 */
package com.cyrabex.qpossdk.base;

import android.os.Environment;

/**
 * 无关环境或端口的常量类
 * 
 */
public final class AppConstants {

	/**
	 * Declared as Object, so callers need toString or a cast to use it as text; it is the same
	 * literal as SUCCESS_CODE.
	 */
	public static final Object defaultPassword = "0000";

	public static final Object regTraceUrl = "http://payments.example/1/classes/reg_trace";

	/**
	 * 证书上传地址
	 */
	public static Object certificateUrl = "http://payments.example/1/classes/certificate";

	/**
	 * 凭证图片上传地址，其后接文件名
	 */
	public static String uploadUrl = "http://upload.example/1/files/";

	/**
	 * 成功返回码
	 */
	public static final String SUCCESS_CODE = "0000";

	/**
	 * 判断外部存储是否挂载
	 * @return
	 */
	public static boolean isExternalStorageMounted() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	/**
	 * 获取外部存储路径
	 * @return
	 */
	public static String getPicturesPath() {
		return (isExternalStorageMounted() ? Environment.getExternalStorageDirectory().getPath() : null) + "/examplepay/pictures/";
	}
}
