/*
 * Holds the encoded operation batch that CollectService sends as the request's only field.
 */
package com.jh.common.collect;

/**
 * 用户操作界面相关数据请求类
 *
 */
public class ReqBehaviourOperates {
	private String behaviourOperates;

	public String getBehaviourOperates() {
		return behaviourOperates;
	}

	public void setBehaviourOperates(String behaviourOperates) {
		this.behaviourOperates = behaviourOperates;
	}
}
