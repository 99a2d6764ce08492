/*
 * ORMLite entity for one interface visit in behaviour collection. It holds the session id, user
 * id, app id, the interface name and id, and the times the interface was entered and left. The
 * times are strings, so the stored format is whatever the caller supplied.
 */
package com.jh.common.collect;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 行为操作
 * 
 * @类名称：BehaviourOperateDTO
 */
@DatabaseTable(tableName = "behaviouroperatedto")
public class BehaviourOperateDTO extends BaseBehaviourDTO implements
		Serializable {

	private static final long serialVersionUID = 1L;

	//本次操作session的Id  在本地为关联的上次
	@DatabaseField
	private String SessionID;

	//用户操作时，用户唯一标识
	@DatabaseField
	private String UserId;

	//应用id
	@DatabaseField
	private String AppId;

	/**
	 * This field is SessionID with a capital D, while the location and user entities use
	 * SessionId; ORMLite takes column names from field names by default.
	 */
	public String getSessionID() {
		return SessionID;
	}

	public void setSessionID(String sessionID) {
		SessionID = sessionID;
	}

	public String getAppId() {
		return AppId;
	}

	public void setAppId(String appId) {
		AppId = appId;
	}

	//接口名
	@DatabaseField
	private String InterfaceName;

	//接口进入时间
	@DatabaseField
	private String InterfaceInTime;

	//接口返回时间
	@DatabaseField
	private String InterfaceOutTime;

	//接口id
	@DatabaseField
	private String InterfaceId;

	public String getUserId() {
		return UserId;
	}

	public void setUserId(String userId) {
		UserId = userId;
	}

	public String getInterfaceName() {
		return InterfaceName;
	}

	public void setInterfaceName(String interfaceName) {
		InterfaceName = interfaceName;
	}

	/**
	 * Paired with InterfaceOutTime to bound one stay on the interface; the out time stays null
	 * until it is set.
	 */
	public String getInterfaceInTime() {
		return InterfaceInTime;
	}

	public void setInterfaceInTime(String interfaceInTime) {
		InterfaceInTime = interfaceInTime;
	}

	public String getInterfaceOutTime() {
		return InterfaceOutTime;
	}

	public void setInterfaceOutTime(String interfaceOutTime) {
		InterfaceOutTime = interfaceOutTime;
	}

	public String getInterfaceId() {
		return InterfaceId;
	}

	public void setInterfaceId(String interfaceId) {
		InterfaceId = interfaceId;
	}

}
