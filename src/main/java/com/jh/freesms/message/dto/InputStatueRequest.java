package com.jh.freesms.message.dto;

/**
 * 输入状态：发给服务器的请求，也是通知观察者的内容
 */
public class InputStatueRequest {

	private String FromPhone;
	private String ToPhone;
	private UserInputStateEnum State;

	public String getFromPhone() {
		return FromPhone;
	}

	public void setFromPhone(String fromPhone) {
		FromPhone = fromPhone;
	}

	public void setToPhone(String toPhone) {
		ToPhone = toPhone;
	}

	public UserInputStateEnum getState() {
		return State;
	}

	public void setState(UserInputStateEnum state) {
		State = state;
	}
}
