package com.jh.freesms.message.dto;

import java.util.List;

/**
 * 发送消息的请求：发送者和要发送的消息
 */
public class MessageInfoDTOSerializer {

	private String UserId;
	private List<MessageInfoDTO> Ms;

	public void setUserId(String userId) {
		UserId = userId;
	}

	public void setMs(List<MessageInfoDTO> ms) {
		Ms = ms;
	}
}
