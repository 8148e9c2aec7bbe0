/*
 * Static helpers for the payment SDK: device and network queries, time strings shifted by an
 * offset held on the application object, hex, BCD and byte conversions, amount and timeout
 * formatting, and a simple zero-run decompressor. The result methods share one PayOrderResult held
 * by the CyraBexSdk singleton. The setResult methods record an outcome in it, and finishPaySdk
 * later reads that outcome to pick which callback to fire, so a result must be set before
 * finishPaySdk runs. Every method that touches the shared result is synchronized on the Utils
 * class.
 */
package com.cyrabex.qpossdk.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.cyrabex.qpossdk.Res;
import com.cyrabex.qpossdk.base.BaseApplication;
import com.cyrabex.qpossdk.entity.PayOrderResult;
import com.cyrabex.qpossdk.entity.PayOrderResult.PayResult;
import com.cyrabex.qpossdk.pay.CyraBexCallBack;
import com.cyrabex.qpossdk.pay.CyraBexSdk;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class Utils {

	public static void shake(Context context, View view) {
		// The animation is looked up by name through Res, so a shake resource must exist in the
		// host package; fill-after keeps the view at its end frame.
		Animation shake = AnimationUtils.loadAnimation(context, Res.anim(context, "cyrabex_shake"));
		shake.reset();
		shake.setFillAfter(true);
		view.startAnimation(shake);
	}

	public static String getNetworkInfo(Context context) {
		String netInfo = "Unknown";
		try {
			ConnectivityManager connectivity = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// With no active network this is null and the next call throws; the catch then returns
			// the value assigned so far, usually "Unknown".
			NetworkInfo info = connectivity.getActiveNetworkInfo();
			netInfo = info.getTypeName().toLowerCase();
			if (!netInfo.equals("wifi")) {
				// For non-wifi links the extra info, often the access point name, replaces the
				// type name.
				netInfo = info.getExtraInfo().toLowerCase();
			}
			if (TextUtils.isEmpty(netInfo)) {
				netInfo = "Unknown";
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return netInfo;
	}



	public static String getTime() {
		Date date = new Date();
		// The application offset is in seconds and is subtracted from the device clock; an offset
		// of 60 shows a time one minute earlier.
		long timeStamp = System.currentTimeMillis()
				- BaseApplication.app.timeStamp * 1000L;
		date.setTime(timeStamp);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String strDate = sdf.format(date);
		return strDate;
	}

	public static String getTimeToMinutes() {
		Date date = new Date();
		long timeStamp = System.currentTimeMillis()
				- BaseApplication.app.timeStamp * 1000L;
		date.setTime(timeStamp);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String strDate = sdf.format(date);
		return strDate;

	}

	/**
	 * 读卡器读取更新时间的时候用20070913100625 但这里显示是2007-09-13
	 * 
	 * @return 20070913
	 */
	public static String getReaderTime(String time) {
		// Strips dashes only, so "2007-09-13" becomes "20070913".
		return time.replace("-", "");

	}

	/** 得到设备的ID **/
	public static String getDeviceID(Context mContext) {
		TelephonyManager telephonyManager = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceID = telephonyManager.getDeviceId();
		if (TextUtils.isEmpty(deviceID)) {
			deviceID = "0";
		}
		return deviceID;
	}

	/**
	 * 得到网络接入方式
	 * 
	 * @param context
	 * @return 没有权限 返回Unknow 如果error 返回Unknow
	 */

	public static String getNetworkAccessMode(Context context) {
		try {
			String info = "Unknown";
			PackageManager pm = context.getPackageManager();
			// Without the network-state permission the method skips the query and returns
			// "Unknown".
			boolean permission = (pm.checkPermission(
					"android.permission.ACCESS_NETWORK_STATE",
					context.getPackageName()) == PackageManager.PERMISSION_GRANTED);
			if (permission) {
				ConnectivityManager connectivity = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				if (connectivity != null) {
					NetworkInfo activeNetInfo = connectivity
							.getActiveNetworkInfo();
					info = activeNetInfo.getTypeName().toLowerCase();
					if (!info.equals("wifi")) {
						info = activeNetInfo.getExtraInfo().toLowerCase();
					}
					// This branch only runs when toLowerCase has already succeeded; any exception
					// above falls to the catch, which returns "Unknown".
					if (info == null) {
						info = "Unknown";
					}
				} else {
					info = "Unknown";
				}
			}
			return info;
		} catch (Exception e) {
			Logger.d("getNetworkAccessMode Error");
		}

		return "Unknown";
	}

	/** 得到MD5 **/
	public static String toMd5(String data) {
		byte[] digest = null;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(data.getBytes());
			digest = md.digest();
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();

		}

		// The digest is rendered as 32 uppercase hex characters; it is null only if MD5 is
		// missing, and then this returns null.
		return byteArray2Hex(digest);
	}

	public static byte[] hexStringToByte(String hex) {
		// A trailing odd character is dropped; "1F2" gives one byte, 0x1F.
		int len = (hex.length() / 2);
		byte[] result = new byte[len];
		char[] chars = hex.toCharArray();
		for (int i = 0; i < len; i++) {
			int pos = i * 2;
			result[i] = (byte) (hexCharToNibble(chars[pos]) << 4 | hexCharToNibble(chars[pos + 1]));
		}
		return result;
	}

	private static final String HEX_CHARS = "0123456789ABCDEF";

	private static byte hexCharToNibble(char value) {
		// Only the uppercase digits listed in HEX_CHARS map to their values 0 to 15.
		return (byte) HEX_CHARS.indexOf(value);
	}

	public static String byteArray2Hex(byte[] arr) {
		if (arr == null)
			return null;
		StringBuilder sb = new StringBuilder(arr.length * 2);
		for (byte b : arr) {
			// Masking before the shift keeps negative bytes in range; 0xA5 gives "A" then "5".
			sb.append(HEX_CHARS.charAt((b & 0xF0) >> 4));
			sb.append(HEX_CHARS.charAt(b & 0x0F));
		}
		return sb.toString();
	}

	public static int byteArrayToInt(byte[] b) {

		int value = 0;
		for (int i = 0; i < b.length; i++) {
			// Big-endian: {0x01, 0x02} gives 258. With more than four bytes only the last four
			// survive the shifts.
			value = (value << 8) | (b[i] & 0xFF);
		}
		return value;
	}

	public static boolean isCanConnectionNetWork(Context context) {
		boolean flag = false;
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();
		// A network still connecting counts as usable.
		flag = (networkInfo != null) && (networkInfo.isConnectedOrConnecting());
		return flag;
	}

	public static byte[] Xor8(byte[] data) {
		byte xor[] = { 0, 0, 0, 0, 0, 0, 0, 0 };
		int len = data.length;
		int count = len / 8;

		// Inputs of up to nine bytes are returned as a copy, not folded.
		if (len <= 9) {
			return data.clone();
		}

		// Only whole 8-byte blocks are folded; with 20 bytes, count is 2 and bytes 16 to 19 are
		// not included.
		for (int i = 0; i < count; i++) {
			for (int j = 0; j < 8; j++) {
				int val = 8 * i + j;
				xor[j] = (byte) (xor[j] ^ data[val]);
			}

		}

		return xor;
	}

	public static String getTodayDate() {

		Date date = new java.util.Date();
		long timeStamp = System.currentTimeMillis()
				- BaseApplication.app.timeStamp * 1000L;
		date.setTime(timeStamp);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String strDate = sdf.format(date);
		return strDate;
	}

	/**
	 * Converts an integer amount in hundredths to a decimal string: "12345" gives "123.45", "5"
	 * gives "0.05", "-7" gives "-0.07".
	 */
	public static String getDotNumber(String pNumber) {
		if (pNumber == null || pNumber.equals("") || pNumber.equals("")) {
			pNumber = "0";
			return pNumber;
		}
		// Input that is not a whole number throws NumberFormatException.
		long i = Long.parseLong(pNumber);
		boolean negtive = false;
		if (i < 0) {
			i = -i;
			negtive = true;
			// Re-deriving the string drops the sign and any leading zeros before the digit count
			// below.
			pNumber = String.valueOf(i);
		}
		if (pNumber.length() > 2) {
			pNumber = pNumber.substring(0, pNumber.length() - 2) + "."
					+ pNumber.substring(pNumber.length() - 2, pNumber.length());

		} else if (pNumber.length() == 2) {
			pNumber = "0." + pNumber;
		} else if (pNumber.length() == 1) {
			pNumber = "0.0" + pNumber;
		}
		if (negtive) {
			pNumber = "-" + pNumber;
		}
		return pNumber;
	}

	/**
	 * @param transactionID
	 *            位数为6位
	 */
	public static String getClientNum(String transactionID) {
		// "42" becomes "000042"; values wider than six digits are not trimmed.
		int tranID = Integer.parseInt(transactionID);
		String num = frontZeroFill(tranID, 6);
		return num;
	}

	public static String frontZeroFill(int i, int digit) {
		String str = "%0" + digit + "d";
		return String.format(str, i);
	}

	/**
	 * @param str
	 *            整个位数为6位
	 */
	public static String getLastThreeNumberOfClientSN(String str) {

		// Throws if the string is shorter than three characters; "000042" gives "042".
		return str.substring(str.length() - 3, str.length());
	}

	/**
	 * java时分秒
	 */
	public static String getClientSN() {
		Date date = new Date();
		long timeStamp = System.currentTimeMillis()
				- BaseApplication.app.timeStamp * 1000L;
		date.setTime(timeStamp);
		// Seconds since local midnight of the offset time: 01:02:03 gives 3723.
		int seconds = 3600 * date.getHours() + 60 * date.getMinutes()
				+ date.getSeconds();
		String str = Integer.toString(seconds);
		return str;
	}

	/**
	 * 通讯的超时时间 1位的 是0.0 2位的是 0.0 3位是 0.x 4位是x.x 5位是xx.x
	 * 
	 **/
	public static String convertToSecond(String time) {

		String str = null;
		if (time == null) {
			return str;
		}
		int length = 0;
		if (time.length() > 0) {
			length = time.length();
		} else {
			return str;
		}

		// Lengths 1 and 2 give "0.0"; "123" gives "0.1", "1234" gives "1.2" and "12345" gives
		// "12.3". Lengths above five give null.
		switch (length) {
		case 1:
		case 2:
			str = "0.0";
			break;
		case 3:
			str = "0." + time.substring(0, 1);
			break;
		case 4:
			str = time.substring(0, 1) + "." + time.substring(1, 2);
			break;
		case 5:
			str = time.substring(0, 2) + "." + time.substring(2, 3);
			break;
		default:
			break;
		}
		return str;

	}

	public static boolean isTidLegal(String tid) {

		Logger.d("***************TID is : " + tid);
		char[] arr = tid.toCharArray();

		Logger.i("****arr.length 长度等于20吗？ ： " + (arr.length == 20));
		// A legal TID has exactly 20 characters, all of them digits, and at least one digit that
		// is not zero.
		if (arr.length != 20) {
			return false;
		}

		for (int i = 0; i < arr.length; i++) { // tid格式是否合法 反馈
			Logger.i("****arr[" + i + "]是数字吗？  : " + Character.isDigit(arr[i]));
			if (!Character.isDigit(arr[i])) {
				return false;
			}

		}

		// Returns true at the first non-zero digit; twenty zeros fall through to false.
		for (int i = 0; i < arr.length; i++) {

			try {
				Logger.i("****arr[" + i + "])) 是0吗？: "
						+ (Integer.parseInt(String.valueOf(arr[i])) == 0));
				if (Integer.parseInt(String.valueOf(arr[i])) == 0) {
					continue;
				}
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}

		}

		return false;
	}

	public static void safeDismissDialog(Dialog dialog) {
		try {
			// Dismiss is skipped when the dialog is not showing, and any exception it throws is
			// logged rather than propagated.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static String bcd2String(byte[] b) {
		char[] data = new char[b.length << 1];

		for (int i = 0; i < b.length; i++) {
			// Each byte yields two characters, high nibble first; 0x9A gives "9A". Digits above 9
			// map to uppercase letters.
			int high = (b[i] & 0xf0) >> 4;
			high = high & 0xf;

			if (high > 9) {
				data[i << 1] = (char) (high + 'A'- 10);
			} else {
				data[i << 1] = (char) (high + '0');
			}

			int low = b[i] & 0xf;

			if (low > 9) {
				data[(i << 1) + 1] = (char) (low + 'A'- 10);
			} else {
				data[(i << 1) + 1] = (char) (low + '0');
			}
		}

		return new String(data);

	}

	/**
	 * Format: the first byte must be 0xAA or nothing is written and 0 is returned. After it, each
	 * non-zero byte is copied as is, and a zero byte is followed by a count of zero bytes to emit.
	 * {0xAA, 0x05, 0x00, 0x03} with inLen 4 yields {0x05, 0, 0, 0} and returns 4. The caller sizes
	 * outData.
	 */
	public static int decompress(byte[] inData, byte[] outData, int inLen) {
		int inIndex = 0;
		int outIndex = 0;
		int count = 0;

		inIndex++;
		if (inData[0] != (byte) 0xaa) {
			return 0;
		}

		while (inIndex < inLen) {
			// Wrapping one byte makes the count unsigned, 0 to 255.
			count = byteArrayToInt(new byte[] { inData[inIndex] });
			if (count != 0) {
				outData[outIndex++] = (byte) count;
				inIndex++;
			} else {
				inIndex++;
				count = byteArrayToInt(new byte[] { inData[inIndex] });
				int n = 0;
				while (n < count) {
					outData[outIndex++] = 0x00;
					n++;
				}
				inIndex++;
			}
		}
		return outIndex;
	}

	public static String subZeroAndDot(String s) {
		// Trimming only runs when a dot follows at least one character, so "1.500" gives "1.5" and
		// "2.0" gives "2" while "100" is left alone.
		if (s.indexOf(".") > 0) {
			// Anchored at the end, the lazy quantifier still removes every trailing zero.
			s = s.replaceAll("0+?$", "");// 去掉多余的0
			s = s.replaceAll("[.]$", "");// 如最后一位是.则去掉
		}
		return s;

	}

	/**
	 * 根据错误码 获得相对应的错误信息
	 * 
	 * @param map
	 * @param code
	 * @return
	 */
	public static String getErrorInfoByKey(HashMap<String, String> map,
			String code) {
		if (map == null) {
			return "";
		}
		String info = map.get(code);
		// Missing and empty entries both come back as "".
		if (TextUtils.isEmpty(info)) {
			return "";
		}

		return info;
	}

	public static int[] getScreenPixels(Activity activity) {
		int[] pixels = new int[2];
		DisplayMetrics dm = new DisplayMetrics(); // 获取屏幕信息
		// The metrics describe the default display as the window manager reports it, in pixels.
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		pixels[0] = dm.widthPixels;
		pixels[1] = dm.heightPixels;
		return pixels;
	}

	/**
	 * 调用自定义回调方法中,结果失败.
	 * 
	 * @param context
	 * @param errorCode
	 * @param errorInfo
	 */
	public static void setResultFail(final Context context,
			final String errorCode, String errorInfo) {
		setResultFail(context, errorCode, errorInfo, false);
	}

	/**
	 * 调用自定义回调方法中,结果失败.
	 * 
	 * @param context
	 * @param errorCode
	 * @param errorInfo
	 * @param isFinish
	 *            设置为true以后,程序会自动关闭
	 */
	public static synchronized void setResultFail(final Context context,
			final String errorCode, String errorInfo, boolean isFinish) {
		Logger.e("Utils", "=============== errorCode = " + errorCode
				+ "  errorInfo = " + errorInfo);

		// The result object is shared through the SDK singleton; with none set, the failure is
		// only logged.
		PayOrderResult orderResult = CyraBexSdk.getInstance().getOrderResult();

		if (orderResult == null) {
			return;
		}

		orderResult.errorCode = errorCode;
		orderResult.errorInfo = errorInfo;
		orderResult.payResult = PayResult.FAIL;

		// Finishing only happens for an Activity context; other contexts just have the result
		// recorded.
		if (isFinish && context instanceof Activity) {
			// 页面finish
			((Activity) context).finish();
		}
	}

	/**
	 * 调用自定义回调方法中,结果取消.
	 * 
	 * @param context
	 * @param errorInfo
	 */
	public static void setResultCancel(final Context context,
			final String errorInfo) {
		setResultCancel(context, errorInfo, false);
	}

	/**
	 * 调用自定义回调方法中,结果取消.
	 * 
	 * @param context
	 * @param errorInfo
	 * @param isFinish
	 *            设置为true以后,程序会自动关闭
	 */
	public static synchronized void setResultCancel(final Context context,
			final String errorInfo, boolean isFinish) {
		Logger.e("Utils", "=============== errorInfo = " + errorInfo);
		PayOrderResult orderResult = CyraBexSdk.getInstance().getOrderResult();

		if (orderResult == null) {
			return;
		}

		// A cancel clears any error code left by an earlier failure but keeps the given message.
		orderResult.errorCode = "";
		orderResult.errorInfo = errorInfo;
		orderResult.payResult = PayResult.CANCEL;

		if (isFinish && context instanceof Activity) {
			// 页面finish
			((Activity) context).finish();
		}
	}

	/**
	 * 调用自定义回调方法中,结果成功.
	 */
	public static synchronized void setResultSuccess(final Context context) {
		PayOrderResult orderResult = CyraBexSdk.getInstance().getOrderResult();

		if (orderResult == null) {
			return;
		}
		// Clearing both fields stops a stale error from an earlier attempt reaching the host.
		orderResult.errorCode = "";
		orderResult.errorInfo = "";
		orderResult.payResult = PayResult.SUCCESS;
	}

	/**
	 * 调用自定义回调方法中,结果未知.
	 */
	public static synchronized void setResultUnknow(final Context context) {
		PayOrderResult orderResult = CyraBexSdk.getInstance().getOrderResult();

		if (orderResult == null) {
			return;
		}
		orderResult.errorCode = "";
		orderResult.errorInfo = "";
		// Marks the outcome unknown; finishPaySdk then fires onPayResultUnknow.
		orderResult.payResult = PayResult.UNKNOW;
	}

	/**
	 * SDK 结束时,调用支付回调
	 */
	public static synchronized void finishPaySdk() {
		CyraBexCallBack cyraBexCallBack = CyraBexSdk.getInstance().getPayCallBack();
		PayOrderResult orderResult = CyraBexSdk.getInstance().getOrderResult();

		// Without a callback or a recorded outcome, no callback fires.
		if (cyraBexCallBack == null || orderResult == null
				|| orderResult.payResult == null) {
			return;
		}

		switch (orderResult.payResult) {
		case SUCCESS:
			Logger.e("qpossdk ", "交易成功");
			cyraBexCallBack.onPayResultSuccess();
			break;
		case CANCEL:
			Logger.e("qpossdk ", "交易取消");
			cyraBexCallBack.onPayResultCancel();
			break;
		case UNKNOW:
			Logger.e("qpossdk ", "交易结果未知");
			cyraBexCallBack.onPayResultUnknow();
			break;
		case FAIL:
		// FAIL and any other value both report failure to the host.
		default:
			Logger.e("qpossdk ", "交易失败");
			cyraBexCallBack.onPayResultFail();
			break;
		}
	}
}
