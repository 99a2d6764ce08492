package com.jh.common.bean;

/**
 * 检测更新服务（CheckUpdateApp）返回的新版本信息
 */
public class RedUpdateVersion {

	private String AppPackageId;
	private String Message;
	private String Description;
	private String DownLoadUrl;
	private String NewVersion;
	private int PackageSize;
}
