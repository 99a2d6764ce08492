package com.jh.freesms.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 用户名片信息
 * 
 * 
 */
public class UserInfomation implements Serializable {
	private static final long serialVersionUID = 1L;
	private String Id;// 用户ID
	private String IcoUrl;// 头像地址
	private String UserName;// 名称
	private String Signature;// 签名
	private List<UserInfoField> Fields;// 其他字段

	public String getId() {
		return Id;
	}

	public void setId(String id) {
		Id = id;
	}

	public String getIcoUrl() {
		return IcoUrl;
	}

	public void setIcoUrl(String icoUrl) {
		IcoUrl = icoUrl;
	}

	public String getUserName() {
		return UserName;
	}

	public void setUserName(String userName) {
		UserName = userName;
	}

	public String getSignature() {
		return Signature;
	}

	public void setSignature(String signature) {
		Signature = signature;
	}

	public List<UserInfoField> getFields() {
		return Fields;
	}

	public void setFields(List<UserInfoField> fields) {
		Fields = fields;
	}
}
