package com.jh.common.bean;

import java.io.Serializable;

/**
 * 应用中心列表中的一个应用及其下载状态
 */
public class AppsBean implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 应用的状态：未下载、下载中、需要更新、已安装、已下载未安装、下载失败
	 */
	public enum DownLoadStatus {
		DOWNLOAD, DOWNLOADING, UPDATE, OPEN, INSTALL, FAIL
	}

	//应用名称
	private String mAppName;
	//应用包id
	private String mAppPackageId;
	private String mAppPackageName;
	//应用id
	private String mApplicationId;
	//下载次数
	private String mDownLoadCount;
	//服务器上的版本号（versionCode）
	private String mPublicVersion;
	//图标地址
	private String mIconUrl;
	//包名，如 com.xx.yy
	private String PagName;
	//安装包下载地址
	private String DownUrl;
	//安装包大小，字节
	private String Size;
	//已下载安装包的本地路径
	private String SavePath;
	//下载进度，0-100
	private int DownloadProcessValue;
	//是否刷新进度条
	private boolean RefreshProgress;
	private DownLoadStatus Status;
	//改变状态前的状态，取消下载时恢复
	private DownLoadStatus BeforeStatus;

	public String getmAppName() {
		return mAppName;
	}

	public void setmAppName(String mAppName) {
		this.mAppName = mAppName;
	}

	public String getmAppPackageId() {
		return mAppPackageId;
	}

	public void setmAppPackageId(String mAppPackageId) {
		this.mAppPackageId = mAppPackageId;
	}

	public void setmAppPackageName(String mAppPackageName) {
		this.mAppPackageName = mAppPackageName;
	}

	public String getmApplicationId() {
		return mApplicationId;
	}

	public void setmApplicationId(String mApplicationId) {
		this.mApplicationId = mApplicationId;
	}

	public String getmDownLoadCount() {
		return mDownLoadCount;
	}

	public void setmDownLoadCount(String mDownLoadCount) {
		this.mDownLoadCount = mDownLoadCount;
	}

	public String getmPublicVersion() {
		return mPublicVersion;
	}

	public void setmPublicVersion(String mPublicVersion) {
		this.mPublicVersion = mPublicVersion;
	}

	public String getmIconUrl() {
		return mIconUrl;
	}

	public void setmIconUrl(String mIconUrl) {
		this.mIconUrl = mIconUrl;
	}

	public String getPagName() {
		return PagName;
	}

	public void setPagName(String pagName) {
		PagName = pagName;
	}

	public String getDownUrl() {
		return DownUrl;
	}

	public void setDownUrl(String downUrl) {
		DownUrl = downUrl;
	}

	public String getSize() {
		return Size;
	}

	public void setSize(String size) {
		Size = size;
	}

	public void setSavePath(String savePath) {
		SavePath = savePath;
	}

	public int getDownloadProcessValue() {
		return DownloadProcessValue;
	}

	public void setDownloadProcessValue(int downloadProcessValue) {
		DownloadProcessValue = downloadProcessValue;
	}

	public boolean isRefreshProgress() {
		return RefreshProgress;
	}

	public void setRefreshProgress(boolean refreshProgress) {
		RefreshProgress = refreshProgress;
	}

	public DownLoadStatus getStatus() {
		return Status;
	}

	/**
	 * 设置状态，状态有变化时记住原来的状态
	 */
	public void setStatus(DownLoadStatus status) {
		if (Status != status) {
			BeforeStatus = Status;
			Status = status;
		}
	}

	public DownLoadStatus getBeforeStatus() {
		return BeforeStatus;
	}
}
