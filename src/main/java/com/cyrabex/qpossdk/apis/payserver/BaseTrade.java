/*
 * Base of the gateway requests: the constructor fills json with the fields every trade sends
 * (user, terminal, device, currency, location and network). A subclass adds its own fields, stores
 * url and data in postData, then calls postData from execute. postData runs the request on a
 * PostDataThread and polls the shared finished and response fields, and isReturnVaild then tells
 * an answer from a timeout.
 */
package com.cyrabex.qpossdk.apis.payserver;

import android.content.Context;
import android.os.Handler;

import com.cyrabex.qpossdk.base.BaseApplication;
import com.cyrabex.qpossdk.network.HttpEngine;
import com.cyrabex.qpossdk.utils.Utils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseTrade {
	public JSONObject json = new JSONObject();
	public String retJSON = "";
	public byte[] jsonByte;
	/**
	 * Static and shared by all trades; each new trade reads it in its constructor as txcurrcd.
	 */
	public static String txcurrcdString = "156";
	public String processCodeString;
	public String clientSNString;
	public String cardExpireString;
	public String termIdString;
	public String amountString;
	public String merchantString;
	public String chnlusernmString;
	public String systemSNString;
	public String userIdString;
	public String bankString;
	public String authIDString;
	
	public String respCodeString;
	public String signatureString;
	public String messageTypeString;
	public String userNameString;
	public String hostRefNumString;
	public String userTypeString;
	public String userCode;
	public String DESKeyString;
	public String deviceIDString;
	public String appIDString;
	public String chnlsnString;
	public String payeepanString;
	public String contactString;
	public String oriClientSN;
	public String oriTime;
	public String oriBusinessCode;
	public String busiCode; //交易码
	public String respCode;
	public String userID;
	public String cardTp;
	public boolean fakeNetWorkRreturnQuickly = false;
	public Handler myHandler;
	public int EncryType = 1;
	public HttpEngine engine = new HttpEngine();
	public HashMap postData = new HashMap();
	/**
	 * finished ends the wait in postData and response carries its result; both are volatile so the
	 * waiting loop sees values written from another thread.
	 */
	volatile Boolean finished = false;
	volatile String response ;
	public BaseTrade(Context context){
		try {
			json.put("userid",BaseApplication.app.userInfo.getUserId())
					.put("terminalid", BaseApplication.dataEngine.getTID())
					.put("psamid",BaseApplication.dataEngine.getPID())
					.put("phonemodel",BaseApplication.dataEngine.getModel())
					.put("appver",BaseApplication.dataEngine.getAppVersion())
					.put("os", "android")
					.put("appid",BaseApplication.dataEngine.getAppID())
					.put("udid",BaseApplication.dataEngine.getDeviceID())
					.put("trackfmt","01")
					.put("cardpinfmt", "01")
					.put("txcurrcd",txcurrcdString)
					.put("lnglat",BaseApplication.getLocation());

			json.put("network",Utils.getNetworkInfo(context));

		}
		catch (JSONException e){
			e.printStackTrace();
		}
	}
	public String postData(int tries , int timeOut){
		// Preset so that a wait that runs out returns "timeout", which isReturnVaild rejects.
		response = "timeout";

		long startTime = System.currentTimeMillis();

		new PostDataThread(this , tries).start();
		// 等待请求线程结束或超时
		while(!finished){
			// timeOut is in seconds and is checked every 200 ms, so postData(1, 50) waits about 50
			// s at most, overshooting by up to one sleep.
			if(System.currentTimeMillis()-startTime >=timeOut*1000){
				break;
			}
			try {
				Thread.sleep(200);

			}
			catch (Exception e){
				e.printStackTrace();
			}
		}
		return response;
	}

	public abstract HashMap execute();

	/**
	 * Called after "url" is set and before "data" is serialised; nothing to add here.
	 */
	public void combineUrl(){
	}

	/**
	 * Null and "timeout" in any letter case count as no answer; any other string, even an empty
	 * one, counts as a reply.
	 */
	public boolean isReturnVaild(String string){
		if(string!=null){
			if(string.equalsIgnoreCase("timeout")){
				return false;
			}
		}
		else{
			return false;
		}
		return true;
	}
}
