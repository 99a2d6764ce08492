package com.jh.common.bean;

/**
 * 上传的一个文件片
 */
public class FileDTO {

	//本片在文件中的开始位置
	private long StartPosition;
	//文件总大小
	private long FileSize;
	private boolean IsClient;
	//本片的内容，Base64 编码
	private String FileDataFromPhone;
	private String UploadFileName;

	public void setStartPosition(long startPosition) {
		StartPosition = startPosition;
	}

	public void setFileSize(long fileSize) {
		FileSize = fileSize;
	}

	public void setIsClient(boolean isClient) {
		IsClient = isClient;
	}

	public void setFileDataFromPhone(String fileDataFromPhone) {
		FileDataFromPhone = fileDataFromPhone;
	}

	public void setUploadFileName(String uploadFileName) {
		UploadFileName = uploadFileName;
	}
}
