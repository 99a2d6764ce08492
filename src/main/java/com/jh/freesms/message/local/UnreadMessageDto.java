package com.jh.freesms.message.local;

/**
 * 一个号码（或群发会话）的未读消息数
 */
public class UnreadMessageDto {
	private int count;
	private String phone;
	/** 是否单人会话 */
	private boolean single;

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public boolean isSingle() {
		return single;
	}

	public void setSingle(boolean single) {
		this.single = single;
	}
}
