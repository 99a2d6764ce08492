/*
 * Holds one share target. resId is set as a button background and appName is used as the caption,
 * both by ShareAdapter; packageName and startClass are plain stored strings.
 */
package com.jh.common.share;

/**
 * 说明：分享的信息，包括应用名、应用本地激活类名
 */
public class ShareInfo {
	
	private int resId;
	private String appName;
	
	private String packageName;
	private String startClass;
	
	public String getPackageName() {
		return packageName;
	}
	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
	public String getStartClass() {
		return startClass;
	}
	public void setStartClass(String startClass) {
		this.startClass = startClass;
	}
	public String getAppName() {
		return appName;
	}
	public void setAppName(String appName) {
		this.appName = appName;
	}
	public int getResId() {
		return resId;
	}
	public void setResId(int resId) {
		this.resId = resId;
	}
	
}
