/*
 * Holds the logged-in user's identity in one lazily created object per process.
 */
package com.cyrabex.qpossdk.entity;

/**
 * 当前登录用户信息
 */
public class UserInfo {
	private static UserInfo instance;

	private String userId;
	private String userCode;
	private String userAccount;
	private String password;
	private String merchantName;
	private String opuid;
	private boolean testAccount;

	public static synchronized UserInfo getInstance() {
		// The null check runs under the class lock because getInstance is synchronized, so two
		// threads calling it first cannot each create an instance.
		if (instance == null) {
			instance = new UserInfo();
		}
		return instance;
	}

	public String getUserId() { return userId; }

	public void setUserId(String userId) { this.userId = userId; }

	public void setUserCode(String userCode) { this.userCode = userCode; }

	public String getUserAccount() { return userAccount; }

	public String getPassword() { return password; }

	public boolean isTestAccount() { return testAccount; }

	public String getMerchantName() { return merchantName; }

	public void setMerchantName(String merchantName) { this.merchantName = merchantName; }

	public String getOpuid() { return opuid; }

	public void setOpuid(String opuid) { this.opuid = opuid; }
}
