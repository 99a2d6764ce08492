package com.jh.freesms.bean;

import java.util.List;

/**
 * 二维名片信息bean
 * 
 * 
 */
public class UserQRCodeDTO {
	private String Name;// 姓名
	private String LoginName;// 登录名
	private String IconUrl;// 头像地址
	private String CodeUrl;// 二维码图片地址
	private List<String> AddressList;// 地址

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public String getLoginName() {
		return LoginName;
	}

	public void setLoginName(String loginName) {
		LoginName = loginName;
	}

	public String getIconUrl() {
		return IconUrl;
	}

	public void setIconUrl(String iconUrl) {
		IconUrl = iconUrl;
	}

	public String getCodeUrl() {
		return CodeUrl;
	}

	public void setCodeUrl(String codeUrl) {
		CodeUrl = codeUrl;
	}

	public List<String> getAddressList() {
		return AddressList;
	}

	public void setAddressList(List<String> addressList) {
		AddressList = addressList;
	}

}
