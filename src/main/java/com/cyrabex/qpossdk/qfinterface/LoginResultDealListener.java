package com.cyrabex.qpossdk.qfinterface;

import java.util.HashMap;

/*
 * 用于处理登录请求返回结果
 */
public interface LoginResultDealListener {
	
	/* 
	 * 正常
	 */
	public static final int NORMAL = 5;
	/*
	 * 登录时遭遇异常
	 */
	public static final int EXCEPTION= 6;	
	/*
	 * 登录过程出现错误
	 */
	public static final int LOGIN_ERROR= 7;	
	/*
	 * 启动登录操作之前
	 */
	public void doLoginBefore();
	
	/*
	 * 登录成功
	 */
	void doLoginSuccess(HashMap hashMap);

    /*
     * 登录失败
     */
	void doLoginFailed(HashMap params);
	
	/*   
	 * 登录超时
	 */
	void doLoginTimeOut(HashMap params);
}
