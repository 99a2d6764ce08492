package com.jh.common.bean;

/**
 * 检测更新的结果：新版本的下载地址、版本号、大小和说明
 */
public class UpdateReponse {

	//安装包大小，字节
	private int ApkSize;
	private String AppPackageId;
	private String Message;
	private String Description;
	//下载地址，没有新版本时为空
	private String Url;
	private String Version;

	public int getApkSize() {
		return ApkSize;
	}

	public void setApkSize(int apkSize) {
		ApkSize = apkSize;
	}

	public void setAppPackageId(String appPackageId) {
		AppPackageId = appPackageId;
	}

	public void setMessage(String message) {
		Message = message;
	}

	public String getDescription() {
		return Description;
	}

	public void setDescription(String description) {
		Description = description;
	}

	public String getUrl() {
		return Url;
	}

	public void setUrl(String url) {
		Url = url;
	}

	public String getVersion() {
		return Version;
	}

	public void setVersion(String version) {
		Version = version;
	}
}
