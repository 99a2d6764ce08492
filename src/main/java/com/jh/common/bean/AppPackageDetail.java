package com.jh.common.bean;

import java.util.List;

/**
 * 应用详情（GetAppPackageDetail 的结果）
 */
public class AppPackageDetail {

	//应用名称
	private String AppPackageName;
	//更新时间 yyyy-MM-dd
	private String AppUpdateTime;
	//安装包下载地址
	private String AppUrl;
	private String CommentCount;
	private String Description;
	private String Developer;
	//图标地址
	private String Icon;
	//截图地址
	private List<String> Images;
	//安装包大小，字节
	private String PacketSize;
	private String PraiseCount;
	private String Version;

	public String getAppPackageName() {
		return AppPackageName;
	}

	public void setAppPackageName(String appPackageName) {
		AppPackageName = appPackageName;
	}

	public String getAppUpdateTime() {
		return AppUpdateTime;
	}

	public void setAppUpdateTime(String appUpdateTime) {
		AppUpdateTime = appUpdateTime;
	}

	public String getAppUrl() {
		return AppUrl;
	}

	public void setAppUrl(String appUrl) {
		AppUrl = appUrl;
	}

	public String getCommentCount() {
		return CommentCount;
	}

	public void setCommentCount(String commentCount) {
		CommentCount = commentCount;
	}

	public String getDescription() {
		return Description;
	}

	public void setDescription(String description) {
		Description = description;
	}

	public String getDeveloper() {
		return Developer;
	}

	public void setDeveloper(String developer) {
		Developer = developer;
	}

	public String getIcon() {
		return Icon;
	}

	public void setIcon(String icon) {
		Icon = icon;
	}

	public List<String> getImages() {
		return Images;
	}

	public void setImages(List<String> images) {
		Images = images;
	}

	public String getPacketSize() {
		return PacketSize;
	}

	public void setPacketSize(String packetSize) {
		PacketSize = packetSize;
	}

	public String getPraiseCount() {
		return PraiseCount;
	}

	public void setPraiseCount(String praiseCount) {
		PraiseCount = praiseCount;
	}

	public String getVersion() {
		return Version;
	}

	public void setVersion(String version) {
		Version = version;
	}
}
