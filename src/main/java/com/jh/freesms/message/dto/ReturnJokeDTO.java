package com.jh.freesms.message.dto;

import java.util.Date;

/**
 * 一条段子（短信模板）
 */
public class ReturnJokeDTO {
	public String getContent() {
		return Content;
	}
	public void setContent(String content) {
		Content = content;
	}
	public Date getSubTime() {
		return SubTime;
	}
	public void setSubTime(Date subTime) {
		SubTime = subTime;
	}
	public String getTypeId() {
		return TypeId;
	}
	public void setTypeId(String typeId) {
		TypeId = typeId;
	}

	private String Content;
	private Date SubTime;
	private String TypeId;
}
