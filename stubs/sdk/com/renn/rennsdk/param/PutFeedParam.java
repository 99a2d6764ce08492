/*
 * Stand-in for the RenRen SDK (com.renn.rennsdk.param), which can't be had here: only the setters that
 * com.jh.common.share.ShareToRenRen calls.
 */
package com.renn.rennsdk.param;

import com.renn.rennsdk.RennParam;

/**
 * 发布新鲜事的参数
 */
public class PutFeedParam extends RennParam {

	private String title;
	private String message;
	private String description;
	private String actionName;
	private String actionTargetUrl;
	private String imageUrl;
	private String targetUrl;

	public void setTitle(String title) {
		this.title = title;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setActionName(String actionName) {
		this.actionName = actionName;
	}

	public void setActionTargetUrl(String actionTargetUrl) {
		this.actionTargetUrl = actionTargetUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}
}
