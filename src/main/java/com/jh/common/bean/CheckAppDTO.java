package com.jh.common.bean;

/**
 * 检测更新服务（CheckUpdateApp）的请求
 */
public class CheckAppDTO {

	private String AppId;
	private String CurrentVersion;
	private String HostType;

	public void setAppId(String appId) {
		AppId = appId;
	}

	public void setCurrentVersion(String currentVersion) {
		CurrentVersion = currentVersion;
	}

	public void setHostType(String hostType) {
		HostType = hostType;
	}
}
