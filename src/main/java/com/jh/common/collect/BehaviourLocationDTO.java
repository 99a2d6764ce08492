/*
 * ORMLite entity for one location sample in behaviour collection. It links a session id to
 * longitude, latitude, local time, provider, accuracy, speed and user id. Every value, including
 * the coordinates and the time, is a string column, so numeric values must be turned into text
 * before they are set and parsed again after they are read.
 */
package com.jh.common.collect;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 行为位置
 * 
 * @类名称：BehaviourLocationDTO
 */
@DatabaseTable(tableName = "behaviourlocationdto")
public class BehaviourLocationDTO extends BaseBehaviourDTO implements
		Serializable {

	private static final long serialVersionUID = 1L;

	//关联的上次操作Id
	@DatabaseField
	private String SessionId;

	//经度
	@DatabaseField
	private String Longitude;

	//纬度
	@DatabaseField
	private String Latitude;

	/**
	 * No database foreign key is declared, so the link to the earlier record works only by
	 * matching the string value.
	 */
	public String getSessionId() {
		return SessionId;
	}

	public void setSessionId(String sessionId) {
		SessionId = sessionId;
	}

	//本地时间
	@DatabaseField
	private String LocalTime;

	//定位来源
	@DatabaseField
	private String Provider;

	//定位精度
	@DatabaseField
	private String Range;

	//定位速度
	@DatabaseField
	private String Velocity;

	//用户id
	@DatabaseField
	private String userId;

	public String getLongitude() {
		return Longitude;
	}

	public void setLongitude(String longitude) {
		Longitude = longitude;
	}

	public String getLatitude() {
		return Latitude;
	}

	public void setLatitude(String latitude) {
		Latitude = latitude;
	}

	public String getLocalTime() {
		return LocalTime;
	}

	public void setLocalTime(String localTime) {
		LocalTime = localTime;
	}

	public String getProvider() {
		return Provider;
	}

	public void setProvider(String provider) {
		Provider = provider;
	}

	public String getRange() {
		return Range;
	}

	public void setRange(String range) {
		Range = range;
	}

	public String getVelocity() {
		return Velocity;
	}

	public void setVelocity(String velocity) {
		Velocity = velocity;
	}

	/**
	 * Static accessor for the serialization id; it is not a database column and has no setter.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
