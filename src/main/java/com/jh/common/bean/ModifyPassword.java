package com.jh.common.bean;

/**
 * 修改密码服务（ChangePwd）的请求
 */
public class ModifyPassword {

	private String Account;
	private String UserId;
	private String NewPwd;
	private String OldPwd;

	public void setAccount(String account) {
		Account = account;
	}

	public void setUserId(String userId) {
		UserId = userId;
	}

	public void setNewPwd(String newPwd) {
		NewPwd = newPwd;
	}

	public void setOldPwd(String oldPwd) {
		OldPwd = oldPwd;
	}
}
