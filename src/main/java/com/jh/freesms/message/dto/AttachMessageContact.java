package com.jh.freesms.message.dto;

/**
 * 转发短信的一个收件人
 */
public class AttachMessageContact {

	private String number;

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}
}
