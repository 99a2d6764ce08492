/*
 * ORMLite entity for a behaviour session that carries app, device and user info objects, a session
 * type and an error message.
 */
package com.jh.common.collect;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * Unlike BehaviourSessionDTO, the nested info fields here carry no SERIALIZABLE data type, and
 * SessionType is a primitive int, so an unset type reads as 0.
 */
@DatabaseTable(tableName = "behavioursession")
public class BehaviourSession extends BaseBehaviourDTO implements Serializable {
	private static final long serialVersionUID = 1L;

	//应用信息
	@DatabaseField
	private BehaviourAppInfoDTO AppInfo;
	//设备信息
	@DatabaseField
	private BehaviourEquipmentInfoDTO EquipmentInfo;
	//用户信息
	@DatabaseField
	private BehaviourUserInfoDTO UserInfo;
	//行为类型
	@DatabaseField
	private int SessionType;
	//错误信息
	@DatabaseField
	public String ErrorMsg;

	public BehaviourAppInfoDTO getAppInfo() {
		return AppInfo;
	}

	public void setAppInfo(BehaviourAppInfoDTO appInfo) {
		AppInfo = appInfo;
	}

	public BehaviourEquipmentInfoDTO getEquipmentInfo() {
		return EquipmentInfo;
	}

	public void setEquipmentInfo(BehaviourEquipmentInfoDTO equipmentInfo) {
		EquipmentInfo = equipmentInfo;
	}

	public BehaviourUserInfoDTO getUserInfo() {
		return UserInfo;
	}

	public void setUserInfo(BehaviourUserInfoDTO userInfo) {
		UserInfo = userInfo;
	}

	public int getSessionType() {
		return SessionType;
	}

	public void setSessionType(int sessionType) {
		SessionType = sessionType;
	}

	/**
	 * ErrorMsg is also a public field, so it can be read or changed without these accessors.
	 */
	public String getErrorMsg() {
		return ErrorMsg;
	}

	public void setErrorMsg(String errorMsg) {
		ErrorMsg = errorMsg;
	}
}
