/*
 * Mutable holder for a transaction's outcome code, response code and error text. result starts at
 * -1, matching none of the RESULT_ constants until set; DoReversal.start sets RESULT_REVERSAL on
 * the shared BaseApplication instance.
 */
package com.cyrabex.qpossdk.base;

/**
 * 交易返回结果的封装类
 * 
 */
public class TransactionResult {
	public final static int RESULT_SUCCESS = 0;
	public final static int RESULT_FAILED = 1;
	public final static int RESULT_UNKNOW = 2;
	public final static int RESULT_REVERSAL = 3;
	
	private int result = -1;
	private String respCode;
	private String errorInfo;
	
	/**
	 * 获取执行的结果
	 */
	public int getResult() {
		return result;
	}
	/**
	 * 设置执行的结果
	 */
	public void setResult(int result) {
		this.result = result;
	}
	
	/**
	 * 获取返回的错误码
	 */
	public String getRespCode() {
		return respCode;
	}
	/**
	 * 设置错误码
	 */
	public void setRespCode(String respCode) {
		this.respCode = respCode;
	}
	
	/**
	 * 获取返回的错误信息
	 */
	public String getErrorInfo() {
		return errorInfo;
	}
	/**
	 * 设置错误信息
	 */
	public void setErrorInfo(String errorInfo) {
		this.errorInfo = errorInfo;
	}
}
