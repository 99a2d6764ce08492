package com.jh.freesms.message.entity;

/**
 * 和一个号码最近一次联系（短信、消息、通话）的时间
 */
public class ContactTouchTimeWithPhoe {
	private String phone;
	private long date;

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public Long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}
}
