/*
 * Runs one network request per call. request() checks the parameter map built by the subclass's
 * setRequestParameter and then checks connectivity; if either check fails, it reports straight to
 * the caller's Handler, and otherwise it hands the map to a RequestThread. handleResponse posts
 * the results back, running successful payloads through the subclass's jsonParse. stop() and
 * sendGuarded share one static fair semaphore, so a stop and a result post never interleave, and
 * any post made after stop() carries code 6.
 */
package com.cyrabex.qpossdk.network;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cyrabex.qpossdk.utils.Logger;
import com.cyrabex.qpossdk.utils.Utils;

import java.util.Map;
import java.util.concurrent.Semaphore;

public abstract class AbstractNet {
	Handler handler = null;
	private RequestThread netThread = null;
	boolean stopped = false;
	/**
	 * Static, so this one permit is shared by every instance of every subclass.
	 */
	private static final Semaphore lock = new Semaphore(1, true);

	public void request(final Context con, Bundle b, Handler handler) {
		this.handler = handler;
		
		stopped = false;
		Map<String, Object> params = setRequestParameter(b);
		// setRequestParameter must put an Integer under "response"; a missing key makes this
		// unboxing throw.
		if (((Integer) params.get("response")).intValue() == 7) {
			Logger.w("提交的参数有错误");
			Message errMsg = handler.obtainMessage();
			errMsg.what = ((Integer) params.get("response")).intValue();
			handler.sendMessage(errMsg);
			return;
		}
		
		if (!Utils.isCanConnectionNetWork(con)) {
			Logger.w("连不上网");
			Message errMsg = handler.obtainMessage();
			errMsg.what = 2;
			errMsg.setData(new Bundle());
			handler.sendMessage(errMsg);
			return;
		}
		
		
		this.netThread = new RequestThread(this, params);
		this.netThread.start();
	}

	/**
	 * 设置要请求的参数.
	 * 
	 * @param b
	 *            客户端设置的参数
	 * @return 返回网络访问所需要的参数类容wrap到map里
	 */
	protected abstract Map<String, Object> setRequestParameter(Bundle b);

	/**
	 * 对返回的结果进行解析，并通过handler返回到客户端
	 * 
	 * @param response
	 *            用户的反参字符串
	 * @return 返回解析结果，并放到handler的msg里
	 */
	protected abstract Bundle jsonParse(String response);
	
	public void stop(){
		try {
			lock.acquire();
			stopped = true;
			if (netThread != null) {
				
				netThread.stopNet();
			}
		} catch (Exception e) {
		}finally{
			lock.release();
		}
	}

	final void sendGuarded(Handler handler, Message msg){
		try {
			lock.acquire();
			if (stopped)
				msg.what = 6;
			handler.sendMessage(msg);
		} catch (Exception e) {
		}finally{
			lock.release();
		}
	}

	/**
	 * 处理网络线程返回的结果，解析后通过handler发送到客户端
	 */
	void handleResponse(Bundle result) {
		Message msg = handler.obtainMessage();
		// Checked without the lock; sendGuarded checks again under it, which covers a stop() that
		// lands between here and the send.
		if (stopped) {
			msg.what = 6;
			handler.sendMessage(msg);
			return;
		}
		// A null result posts nothing, so the Handler gets no message for that request.
		if (result != null) {
			int response = result.getInt("response");
			if (response == 1) {
				Bundle parsed = jsonParse(result.getString("response_data"));
				if (parsed.getInt("json_return") == 1) {
					msg.what = 1;
				} else {
					msg.what = 5;
				}
				msg.setData(parsed);
				sendGuarded(handler, msg);
				return;
			}
			msg.what = response;
			msg.setData(result);
			sendGuarded(handler, msg);
		}
	}
}
