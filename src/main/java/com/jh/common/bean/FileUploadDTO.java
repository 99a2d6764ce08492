package com.jh.common.bean;

/**
 * 上传文件服务（UploadFile）的请求
 */
public class FileUploadDTO {

	private FileDTO FileDTO;

	public void setFileDTO(FileDTO fileDTO) {
		FileDTO = fileDTO;
	}
}
