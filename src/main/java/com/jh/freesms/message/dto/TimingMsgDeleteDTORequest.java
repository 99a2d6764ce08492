package com.jh.freesms.message.dto;

/**
 * 删除或立即发送定时消息的请求
 */
public class TimingMsgDeleteDTORequest {
	public void setCode(String code) {
		Code = code;
	}
	public void setT(MessageTypeEnum t) {
		T = t;
	}
	public void setUserId(String userId) {
		UserId = userId;
	}

	/** 定时码 "短信id:用户id" */
	private String Code;
	private MessageTypeEnum T;
	private String UserId;
}
