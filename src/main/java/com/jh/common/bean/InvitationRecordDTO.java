package com.jh.common.bean;

import java.util.List;

/**
 * 记录邀请过的好友：To 为收到邀请的号码
 */
public class InvitationRecordDTO {

	private String UserId;

	private List<String> To;

	public void setUserId(String userId) {
		UserId = userId;
	}

	public void setTo(List<String> to) {
		To = to;
	}
}
