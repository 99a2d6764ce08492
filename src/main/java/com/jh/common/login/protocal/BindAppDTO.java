package com.jh.common.login.protocal;

/**
 * 把应用绑定到用户的请求
 */
public class BindAppDTO {

	private String AppId;
	private String UserId;

	public void setAppId(String appId) {
		AppId = appId;
	}

	public void setUserId(String userId) {
		UserId = userId;
	}
}
