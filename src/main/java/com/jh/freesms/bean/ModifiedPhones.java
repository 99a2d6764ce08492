/*
 * Carries one contact-change upload: the user id, the device number, and string lists of added and
 * deleted contacts. ContactService.saveModifiedPhones fills all four fields and hands the object
 * to RequestService; ModifiedPhonesDTO can wrap it as m.
 */
package com.jh.freesms.bean;

import java.util.List;

/**
 * 联系人自动备份，以及变动联系人上传bean
 * 
 * 
 */
public class ModifiedPhones {
	private String UserId;// 用户ID
	/**
	 * The list setters keep the caller's list reference itself, not a copy.
	 */
	private List<String> DeleteList;// 删除联系人
	private List<String> AddList;// 添加联系人
	private String DeviceNumber;// 设备号码
	public String getUserId() {
		return UserId;
	}
	public void setUserId(String userId) {
		UserId = userId;
	}
	public List<String> getDeleteList() {
		return DeleteList;
	}
	public void setDeleteList(List<String> deleteList) {
		DeleteList = deleteList;
	}
	public List<String> getAddList() {
		return AddList;
	}
	public void setAddList(List<String> addList) {
		AddList = addList;
	}
	public String getDeviceNumber() {
		return DeviceNumber;
	}
	public void setDeviceNumber(String deviceNumber) {
		DeviceNumber = deviceNumber;
	}

}
