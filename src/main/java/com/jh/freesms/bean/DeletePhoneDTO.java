package com.jh.freesms.bean;

import java.util.List;

/**
 * 删除联系人号码的请求
 * 
 * 
 */
public class DeletePhoneDTO {
	private String UserId;// 用户ID
	private List<String> PhoneNum;// 要删除的号码

	public void setUserId(String userId) {
		UserId = userId;
	}

	public void setPhoneNum(List<String> phoneNum) {
		PhoneNum = phoneNum;
	}
}
