package com.jh.common.login.protocal;

/**
 * 登录、注销服务的请求
 */
public class LoginDTO {

	private String UserName;
	private String Password;

	public void setUserName(String userName) {
		UserName = userName;
	}

	public void setPassword(String password) {
		Password = password;
	}
}
