package com.jh.common.bean;

/**
 * 上传登录行为的请求：BehaviourSessions 为压缩后 Base64 编码的行为列表
 */
public class RecordUserDTO {

	private String BehaviourSessions;

	public void setBehaviourSessions(String behaviourSessions) {
		BehaviourSessions = behaviourSessions;
	}
}
