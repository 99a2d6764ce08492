/*
 * Holds four strings for a contact backup or change upload (user id, data payload, device number
 * and contact count), with plain accessors only; ContactDataDTOSend wraps one instance as cd.
 */
package com.jh.freesms.bean;

/**
 * 联系人自动备份，以及变动联系人上传bean
 * 
 * 
 */
public class ContactDataDTO {
	private String UserId;
	private String Data;
	private String DeviceNumber;
	private String ContactNum;

	public String getUserId() {
		return UserId;
	}

	public void setUserId(String userId) {
		UserId = userId;
	}

	public String getData() {
		return Data;
	}

	public void setData(String data) {
		Data = data;
	}

	public String getDeviceNumber() {
		return DeviceNumber;
	}

	public void setDeviceNumber(String deviceNumber) {
		DeviceNumber = deviceNumber;
	}

	public String getContactNum() {
		return ContactNum;
	}

	public void setContactNum(String contactNum) {
		ContactNum = contactNum;
	}

}
