package com.jh.freesms.message.dto;

import java.util.Date;

/**
 * 段子（短信模板）的分类
 */
public class ReturnJokeTypeDTO {
	public String getName() {
		return Name;
	}
	public void setName(String name) {
		Name = name;
	}
	public String getTypeId() {
		return TypeId;
	}
	public void setTypeId(String typeId) {
		TypeId = typeId;
	}
	public Date getLastJokeTime() {
		return LastJokeTime;
	}
	public void setLastJokeTime(Date lastJokeTime) {
		LastJokeTime = lastJokeTime;
	}

	private String Name;
	private String TypeId;
	private Date LastJokeTime;
}
