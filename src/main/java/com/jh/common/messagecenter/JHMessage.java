package com.jh.common.messagecenter;

import java.io.Serializable;

/**
 * 消息中心推送的一条消息
 */
public class JHMessage implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * 消息类型：BUSI_MSG、SYS_MSG、UP_MSG
	 */
	private String type;
	private String appId;
	private String id;
	private String content;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
