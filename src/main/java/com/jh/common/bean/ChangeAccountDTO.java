package com.jh.common.bean;

/**
 * 更换绑定手机号：获取验证码和提交更换时发送
 */
public class ChangeAccountDTO {

	private String UserID;
	private String OldAccount;
	private String NewAccount;
	private String AuthCode;

	public void setUserID(String userID) {
		UserID = userID;
	}

	public void setOldAccount(String oldAccount) {
		OldAccount = oldAccount;
	}

	public void setNewAccount(String newAccount) {
		NewAccount = newAccount;
	}

	public void setAuthCode(String authCode) {
		AuthCode = authCode;
	}
}
