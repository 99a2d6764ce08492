package com.jh.common.bean;

/**
 * 用户对应用包的一条评论
 */
public class CommentAppPackage {

	private String AppId;
	private String AppPackageId;
	//未登录时为空
	private String UserId;
	private String Commenter;
	private String Description;
	private String HeaderIcon;

	public void setAppId(String appId) {
		AppId = appId;
	}

	public void setAppPackageId(String appPackageId) {
		AppPackageId = appPackageId;
	}

	public void setUserId(String userId) {
		UserId = userId;
	}

	public void setCommenter(String commenter) {
		Commenter = commenter;
	}

	public void setDescription(String description) {
		Description = description;
	}

	public void setHeaderIcon(String headerIcon) {
		HeaderIcon = headerIcon;
	}
}
