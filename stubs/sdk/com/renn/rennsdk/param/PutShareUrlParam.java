/*
 * Stand-in for the RenRen SDK (com.renn.rennsdk.param), which can't be had here: only the setters that
 * com.jh.common.share.ShareToRenRen calls.
 */
package com.renn.rennsdk.param;

import com.renn.rennsdk.RennParam;

/**
 * 分享链接的参数
 */
public class PutShareUrlParam extends RennParam {

	private String comment;
	private String url;

	public void setComment(String comment) {
		this.comment = comment;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
