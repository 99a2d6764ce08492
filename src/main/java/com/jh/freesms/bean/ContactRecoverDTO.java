package com.jh.freesms.bean;

/**
 * 只带用户ID的请求：恢复通讯录、上线、下线等
 * 
 * 
 */
public class ContactRecoverDTO {
	private String UserId;// 用户ID

	public void setUserId(String userId) {
		UserId = userId;
	}
}
