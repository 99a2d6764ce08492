/*
 * ORMLite entity for one collected session: app, device and user info objects plus a session type
 * and an error message. The three info objects are written as Java-serialized blobs inside this
 * row, not as rows in their own tables. Their serialVersionUID values and field layouts must
 * therefore stay compatible with data already stored.
 */
package com.jh.common.collect;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "behavioursessiondto")
public class BehaviourSessionDTO extends BaseBehaviourDTO implements Serializable {
	private static final long serialVersionUID = 1L;

	//应用信息
	@DatabaseField(dataType = DataType.SERIALIZABLE)
	private BehaviourAppInfoDTO AppInfo;
	//设备信息
	@DatabaseField(dataType = DataType.SERIALIZABLE)
	private BehaviourEquipmentInfoDTO EquipmentInfo;
	//用户信息
	@DatabaseField(dataType = DataType.SERIALIZABLE)
	private BehaviourUserInfoDTO UserInfo;
	//行为类型
	@DatabaseField
	private Integer SessionType;
	//错误信息
	@DatabaseField
	private String ErrorMsg;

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

	/**
	 * SessionType is an Integer rather than an int, so an unset type is null instead of 0.
	 */
	public Integer getSessionType() {
		return SessionType;
	}

	public void setSessionType(Integer sessionType) {
		SessionType = sessionType;
	}

	public String getErrorMsg() {
		return ErrorMsg;
	}

	public void setErrorMsg(String errorMsg) {
		ErrorMsg = errorMsg;
	}
}
