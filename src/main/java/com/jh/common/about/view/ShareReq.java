package com.jh.common.about.view;

/**
 * 获取分享文本服务（GetShareContent）的请求
 */
public class ShareReq {

	private String AppId;

	public void setAppId(String appId) {
		AppId = appId;
	}
}
