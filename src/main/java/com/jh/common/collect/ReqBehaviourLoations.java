/*
 * Holds the encoded location batch that CollectService sends as the request's only field.
 */
package com.jh.common.collect;

/**
 * 用户地理位置相关数据请求类
 *
 */
public class ReqBehaviourLoations {
	private String behaviourLoations;

	public String getBehaviourLoations() {
		return behaviourLoations;
	}

	public void setBehaviourLoations(String behaviourLoations) {
		this.behaviourLoations = behaviourLoations;
	}
}
