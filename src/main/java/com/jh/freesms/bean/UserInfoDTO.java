package com.jh.freesms.bean;

/**
 * 查询用户名片信息的请求
 * 
 * 
 */
public class UserInfoDTO {
	private String UserId;// 用户ID

	public void setUserId(String userId) {
		UserId = userId;
	}
}
