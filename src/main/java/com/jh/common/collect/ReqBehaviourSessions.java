/*
 * Holds the encoded login batch that CollectService sends as the request's only field.
 */
package com.jh.common.collect;

/**
 * 用户登录数据请求类
 *
 */
public class ReqBehaviourSessions {
	private String behaviourSessions;

	public String getBehaviourSessions() {
		return behaviourSessions;
	}

	public void setBehaviourSessions(String behaviourSessions) {
		this.behaviourSessions = behaviourSessions;
	}
}
