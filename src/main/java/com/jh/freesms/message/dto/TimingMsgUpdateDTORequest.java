package com.jh.freesms.message.dto;

import java.util.Date;

/**
 * 修改定时消息发送时间的请求
 */
public class TimingMsgUpdateDTORequest {
	public void setCode(String code) {
		Code = code;
	}
	public void setT(MessageTypeEnum t) {
		T = t;
	}
	public void setUserId(String userId) {
		UserId = userId;
	}
	public void setTime(Date time) {
		Time = time;
	}

	/** 定时码 "短信id:用户id" */
	private String Code;
	private MessageTypeEnum T;
	private String UserId;
	private Date Time;
}
