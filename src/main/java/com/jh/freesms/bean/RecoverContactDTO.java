/*
 * Holds a contact backup's URL and count and says whether a usable backup exists.
 */
package com.jh.freesms.bean;

import android.text.TextUtils;

/**
 * 联系人自动备份，以及变动联系人上传bean
 * 
 * 
 */
public class RecoverContactDTO {
	private String ContactDataUrl;// 联系人备份URL
	private String ContactNum;// 联系人个数

	/**
	 * True when either string is null or empty, or the count is exactly "0"; a set URL with count
	 * "12" gives false, and "00" also gives false since only "0" is matched. The isEmpty checks
	 * run first, so equals never sees null.
	 */
	public boolean isUnbackup() {
		return TextUtils.isEmpty(ContactDataUrl) || TextUtils.isEmpty(ContactNum)
				|| ContactNum.equals("0");
	}

	public String getContactDataUrl() {
		return ContactDataUrl;
	}

	public void setContactDataUrl(String contactDataUrl) {
		ContactDataUrl = contactDataUrl;
	}

	public String getContactNum() {
		return ContactNum;
	}

	public void setContactNum(String contactNum) {
		ContactNum = contactNum;
	}

}
