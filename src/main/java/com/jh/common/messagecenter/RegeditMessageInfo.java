package com.jh.common.messagecenter;

import java.io.Serializable;

/**
 * 在消息中心注册的应用：应用id、用户id和应用的包名
 */
public class RegeditMessageInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	private String appId;
	private String userId;
	private String packetName;

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getPacketName() {
		return packetName;
	}

	public void setPacketName(String packetName) {
		this.packetName = packetName;
	}
}
