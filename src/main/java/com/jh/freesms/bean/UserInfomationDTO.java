/*
 * Wraps a single UserInfomation object under the field name dic and holds nothing else.
 */
package com.jh.freesms.bean;

/**
 *用户基本信息
 *
 *
 */
public class UserInfomationDTO {
	private UserInfomation dic;

	public UserInfomation getDic() {
		return dic;
	}

	public void setDic(UserInfomation dic) {
		this.dic = dic;
	}
}
